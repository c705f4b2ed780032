/*
 * Declares typed view fields for the action_bar_title_default data-binding layout and the static
 * factories that create the binding. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with this layout id. Every bind overload ends in
 * ViewDataBinding.bind with the same id, so the data-binding runtime picks the concrete subclass
 * from the layout. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent().
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booksappui.R;

public abstract class ActionBarTitleDefaultBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout actionBarContent;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton booklibraryuiActionBarRightButton;

  @NonNull
  public final TextView titleDefaultTitle;

  /**
   * _localFieldCount tells the base class how many observable objects the subclass may watch. The
   * four view fields are assigned once here and are final.
   */
  protected ActionBarTitleDefaultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout actionBarContent, ImageButton backButton,
      ImageButton booklibraryuiActionBarRightButton, TextView titleDefaultTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBarContent = actionBarContent;
    this.backButton = backButton;
    this.booklibraryuiActionBarRightButton = booklibraryuiActionBarRightButton;
    this.titleDefaultTitle = titleDefaultTitle;
  }

  @NonNull
  public static ActionBarTitleDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot is passed through unchanged, so with true the inflated layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionBarTitleDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActionBarTitleDefaultBinding>inflateInternal(inflater, R.layout.action_bar_title_default, root, attachToRoot, component);
  }

  @NonNull
  public static ActionBarTitleDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent, for callers that place the view themselves.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionBarTitleDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActionBarTitleDefaultBinding>inflateInternal(inflater, R.layout.action_bar_title_default, null, false, component);
  }

  /**
   * Wraps a view already inflated from action_bar_title_default instead of inflating a new one,
   * using the default component.
   */
  public static ActionBarTitleDefaultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActionBarTitleDefaultBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActionBarTitleDefaultBinding)bind(component, view, R.layout.action_bar_title_default);
  }
}
