package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_detail_related_list layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiDetailRelatedListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView booklibraryuiDetailRelatedItemBookList;

  @NonNull
  public final TextView booklibraryuiDetailRelatedItemTitle;

  private BooklibraryuiDetailRelatedListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView booklibraryuiDetailRelatedItemBookList,
      @NonNull TextView booklibraryuiDetailRelatedItemTitle) {
    this.rootView = rootView;
    this.booklibraryuiDetailRelatedItemBookList = booklibraryuiDetailRelatedItemBookList;
    this.booklibraryuiDetailRelatedItemTitle = booklibraryuiDetailRelatedItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiDetailRelatedListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiDetailRelatedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_detail_related_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiDetailRelatedListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibraryuiDetailRelatedItemBookList;
      RecyclerView booklibraryuiDetailRelatedItemBookList = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailRelatedItemBookList == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailRelatedItemTitle;
      TextView booklibraryuiDetailRelatedItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailRelatedItemTitle == null) {
        break missingId;
      }

      return new BooklibraryuiDetailRelatedListBinding((LinearLayout) rootView,
          booklibraryuiDetailRelatedItemBookList, booklibraryuiDetailRelatedItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
