package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booksappui.R;

/**
 * Data-binding handle for settings_layout_item: the icon and title of one settings row. The root
 * is the clickable row. The subclass the framework builds for this layout supplies the bindings.
 */
public abstract class SettingsLayoutItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView settingsItemIcon;

  @NonNull
  public final TextView settingsItemTitle;

  /**
   * _localFieldCount is the number of observed objects the subclass tracks, which is 0 in the
   * Impl.
   */
  protected SettingsLayoutItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView settingsItemIcon, TextView settingsItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsItemIcon = settingsItemIcon;
    this.settingsItemTitle = settingsItemTitle;
  }

  @NonNull
  public static SettingsLayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsLayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells the framework which binding class to create for the inflated view.
    return ViewDataBinding.<SettingsLayoutItemBinding>inflateInternal(inflater, R.layout.settings_layout_item, root, attachToRoot, component);
  }

  @NonNull
  public static SettingsLayoutItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsLayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SettingsLayoutItemBinding>inflateInternal(inflater, R.layout.settings_layout_item, null, false, component);
  }

  /**
   * The view must come from settings_layout_item so the framework maps it to this binding type.
   */
  public static SettingsLayoutItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingsLayoutItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (SettingsLayoutItemBinding)bind(component, view, R.layout.settings_layout_item);
  }
}
