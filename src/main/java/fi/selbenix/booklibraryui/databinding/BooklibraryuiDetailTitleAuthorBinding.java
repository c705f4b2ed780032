package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_detail_title_author layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiDetailTitleAuthorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bookDetailsAuthor;

  @NonNull
  public final EditText bookDetailsTitle;

  private BooklibraryuiDetailTitleAuthorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bookDetailsAuthor,
      @NonNull EditText bookDetailsTitle) {
    this.rootView = rootView;
    this.bookDetailsAuthor = bookDetailsAuthor;
    this.bookDetailsTitle = bookDetailsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiDetailTitleAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiDetailTitleAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_detail_title_author, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiDetailTitleAuthorBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.bookDetailsAuthor;
      TextView bookDetailsAuthor = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsAuthor == null) {
        break missingId;
      }

      id = R.id.bookDetailsTitle;
      EditText bookDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsTitle == null) {
        break missingId;
      }

      return new BooklibraryuiDetailTitleAuthorBinding((LinearLayout) rootView, bookDetailsAuthor,
          bookDetailsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
