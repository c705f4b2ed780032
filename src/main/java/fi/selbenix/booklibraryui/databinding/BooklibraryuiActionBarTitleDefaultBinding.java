package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_action_bar_title_default layout.
 * bind fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiActionBarTitleDefaultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton booklibraryuiActionBarRightButton;

  @NonNull
  public final BooklibraryuiActionBarTitleBinding booklibraryuiActionBarTitle;

  private BooklibraryuiActionBarTitleDefaultBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton,
      @NonNull ImageButton booklibraryuiActionBarRightButton,
      @NonNull BooklibraryuiActionBarTitleBinding booklibraryuiActionBarTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.booklibraryuiActionBarRightButton = booklibraryuiActionBarRightButton;
    this.booklibraryuiActionBarTitle = booklibraryuiActionBarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiActionBarTitleDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiActionBarTitleDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_action_bar_title_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiActionBarTitleDefaultBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.booklibraryui_action_bar_right_button;
      ImageButton booklibraryuiActionBarRightButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiActionBarRightButton == null) {
        break missingId;
      }

      id = R.id.booklibraryuiActionBarTitle;
      View booklibraryuiActionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiActionBarTitle == null) {
        break missingId;
      }
      // An included layout is wrapped in its own binding, whose bind checks its own views.
      BooklibraryuiActionBarTitleBinding binding_booklibraryuiActionBarTitle = BooklibraryuiActionBarTitleBinding.bind(booklibraryuiActionBarTitle);

      return new BooklibraryuiActionBarTitleDefaultBinding((LinearLayout) rootView, backButton,
          booklibraryuiActionBarRightButton, binding_booklibraryuiActionBarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
