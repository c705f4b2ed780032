package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booksappui.R;

/**
 * Data-binding handle for settings_group_title, whose root is the title text view itself. The
 * subclass the framework builds for this layout supplies the bindings.
 */
public abstract class SettingsGroupTitleBinding extends ViewDataBinding {
  @NonNull
  public final TextView settingsGroupTitle;

  /**
   * _localFieldCount is the number of observed objects the subclass tracks, which is 0 in the
   * Impl.
   */
  protected SettingsGroupTitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView settingsGroupTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsGroupTitle = settingsGroupTitle;
  }

  @NonNull
  public static SettingsGroupTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsGroupTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells the framework which binding class to create for the inflated view.
    return ViewDataBinding.<SettingsGroupTitleBinding>inflateInternal(inflater, R.layout.settings_group_title, root, attachToRoot, component);
  }

  @NonNull
  public static SettingsGroupTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsGroupTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SettingsGroupTitleBinding>inflateInternal(inflater, R.layout.settings_group_title, null, false, component);
  }

  /**
   * The view must come from settings_group_title so the framework maps it to this binding type.
   */
  public static SettingsGroupTitleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingsGroupTitleBinding bind(@NonNull View view, @Nullable Object component) {
    return (SettingsGroupTitleBinding)bind(component, view, R.layout.settings_group_title);
  }
}
