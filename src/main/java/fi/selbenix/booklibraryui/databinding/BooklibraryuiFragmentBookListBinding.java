package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_fragment_book_list layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiFragmentBookListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BooklibraryuiBookListViewBinding booklibraryBookListView;

  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final BooklibraryuiLibrarySegmentedControlBinding fragmentLibraryBookType;

  private BooklibraryuiFragmentBookListBinding(@NonNull LinearLayout rootView,
      @NonNull BooklibraryuiBookListViewBinding booklibraryBookListView,
      @NonNull BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      @NonNull BooklibraryuiLibrarySegmentedControlBinding fragmentLibraryBookType) {
    this.rootView = rootView;
    this.booklibraryBookListView = booklibraryBookListView;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.fragmentLibraryBookType = fragmentLibraryBookType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiFragmentBookListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFragmentBookListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_fragment_book_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiFragmentBookListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibraryBookListView;
      View booklibraryBookListView = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryBookListView == null) {
        break missingId;
      }
      // An included layout is wrapped in its own binding, whose bind checks its own views.
      BooklibraryuiBookListViewBinding binding_booklibraryBookListView = BooklibraryuiBookListViewBinding.bind(booklibraryBookListView);

      id = R.id.booklibrary_custom_action_bar;
      View booklibraryCustomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryCustomActionBar == null) {
        break missingId;
      }
      BooklibraryuiCustomActionBarBinding binding_booklibraryCustomActionBar = BooklibraryuiCustomActionBarBinding.bind(booklibraryCustomActionBar);

      id = R.id.fragmentLibraryBookType;
      View fragmentLibraryBookType = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLibraryBookType == null) {
        break missingId;
      }
      BooklibraryuiLibrarySegmentedControlBinding binding_fragmentLibraryBookType = BooklibraryuiLibrarySegmentedControlBinding.bind(fragmentLibraryBookType);

      return new BooklibraryuiFragmentBookListBinding((LinearLayout) rootView,
          binding_booklibraryBookListView, binding_booklibraryCustomActionBar,
          binding_fragmentLibraryBookType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
