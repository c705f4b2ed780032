package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_book_actions_menu_item layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiBookActionsMenuItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView booklibraryuiBookActionsMenuItemIcon;

  @NonNull
  public final TextView booklibraryuiBookActionsMenuItemTitle;

  private BooklibraryuiBookActionsMenuItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView booklibraryuiBookActionsMenuItemIcon,
      @NonNull TextView booklibraryuiBookActionsMenuItemTitle) {
    this.rootView = rootView;
    this.booklibraryuiBookActionsMenuItemIcon = booklibraryuiBookActionsMenuItemIcon;
    this.booklibraryuiBookActionsMenuItemTitle = booklibraryuiBookActionsMenuItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiBookActionsMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiBookActionsMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_book_actions_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiBookActionsMenuItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibraryui_book_actions_menu_item_icon;
      ImageView booklibraryuiBookActionsMenuItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiBookActionsMenuItemIcon == null) {
        break missingId;
      }

      id = R.id.booklibraryui_book_actions_menu_item_title;
      TextView booklibraryuiBookActionsMenuItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiBookActionsMenuItemTitle == null) {
        break missingId;
      }

      return new BooklibraryuiBookActionsMenuItemBinding((LinearLayout) rootView,
          booklibraryuiBookActionsMenuItemIcon, booklibraryuiBookActionsMenuItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
