package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_custom_action_bar layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiCustomActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout booklibraryuiCustomActionBar;

  @NonNull
  public final View booklibraryuiTopTabBarPadding;

  private BooklibraryuiCustomActionBarBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout booklibraryuiCustomActionBar,
      @NonNull View booklibraryuiTopTabBarPadding) {
    this.rootView = rootView;
    this.booklibraryuiCustomActionBar = booklibraryuiCustomActionBar;
    this.booklibraryuiTopTabBarPadding = booklibraryuiTopTabBarPadding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiCustomActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiCustomActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_custom_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiCustomActionBarBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibraryui_custom_action_bar;
      FrameLayout booklibraryuiCustomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiCustomActionBar == null) {
        break missingId;
      }

      id = R.id.booklibraryui_top_tab_bar_padding;
      View booklibraryuiTopTabBarPadding = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiTopTabBarPadding == null) {
        break missingId;
      }

      return new BooklibraryuiCustomActionBarBinding((LinearLayout) rootView,
          booklibraryuiCustomActionBar, booklibraryuiTopTabBarPadding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
