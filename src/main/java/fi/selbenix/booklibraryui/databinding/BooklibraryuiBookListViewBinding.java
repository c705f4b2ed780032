package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_book_list_view layout. bind fails
 * with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiBookListViewBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView bookListView;

  private BooklibraryuiBookListViewBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView bookListView) {
    this.rootView = rootView;
    this.bookListView = bookListView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiBookListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiBookListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_book_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiBookListViewBinding bind(@NonNull View rootView) {
    // There are no child lookups, so a null root is rejected here explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself carries this id; the cast throws if the root is not a RecyclerView.
    RecyclerView bookListView = (RecyclerView) rootView;

    return new BooklibraryuiBookListViewBinding((RecyclerView) rootView, bookListView);
  }
}
