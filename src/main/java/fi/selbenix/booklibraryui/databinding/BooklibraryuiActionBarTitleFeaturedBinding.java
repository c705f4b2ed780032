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
 * Holds the root and the views with an id of the booklibraryui_action_bar_title_featured layout.
 * bind fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiActionBarTitleFeaturedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BooklibraryuiActionBarTitleBinding booklibraryuiActionBarTitle;

  @NonNull
  public final ImageButton booklibraryuiSearchButton;

  private BooklibraryuiActionBarTitleFeaturedBinding(@NonNull LinearLayout rootView,
      @NonNull BooklibraryuiActionBarTitleBinding booklibraryuiActionBarTitle,
      @NonNull ImageButton booklibraryuiSearchButton) {
    this.rootView = rootView;
    this.booklibraryuiActionBarTitle = booklibraryuiActionBarTitle;
    this.booklibraryuiSearchButton = booklibraryuiSearchButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiActionBarTitleFeaturedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiActionBarTitleFeaturedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_action_bar_title_featured, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiActionBarTitleFeaturedBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibraryuiActionBarTitle;
      View booklibraryuiActionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiActionBarTitle == null) {
        break missingId;
      }
      // An included layout is wrapped in its own binding, whose bind checks its own views.
      BooklibraryuiActionBarTitleBinding binding_booklibraryuiActionBarTitle = BooklibraryuiActionBarTitleBinding.bind(booklibraryuiActionBarTitle);

      id = R.id.booklibraryui_search_button;
      ImageButton booklibraryuiSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiSearchButton == null) {
        break missingId;
      }

      return new BooklibraryuiActionBarTitleFeaturedBinding((LinearLayout) rootView,
          binding_booklibraryuiActionBarTitle, booklibraryuiSearchButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
