package androidx.databinding;

/**
 * The app's binding component. Every binding adapter of the app is static, so the component
 * supplies none and the binding classes only pass it on.
 */
public interface DataBindingComponent {
}
