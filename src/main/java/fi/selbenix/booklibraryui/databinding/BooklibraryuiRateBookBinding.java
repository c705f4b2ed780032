package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_rate_book layout. bind fails with
 * an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiRateBookBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RatingBar booklibraryuiRateBookRating;

  @NonNull
  public final ProgressBar booklibraryuiRateBookSpinner;

  private BooklibraryuiRateBookBinding(@NonNull FrameLayout rootView,
      @NonNull RatingBar booklibraryuiRateBookRating,
      @NonNull ProgressBar booklibraryuiRateBookSpinner) {
    this.rootView = rootView;
    this.booklibraryuiRateBookRating = booklibraryuiRateBookRating;
    this.booklibraryuiRateBookSpinner = booklibraryuiRateBookSpinner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiRateBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiRateBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_rate_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiRateBookBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibraryuiRateBookRating;
      RatingBar booklibraryuiRateBookRating = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiRateBookRating == null) {
        break missingId;
      }

      id = R.id.booklibraryuiRateBookSpinner;
      ProgressBar booklibraryuiRateBookSpinner = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiRateBookSpinner == null) {
        break missingId;
      }

      return new BooklibraryuiRateBookBinding((FrameLayout) rootView, booklibraryuiRateBookRating,
          booklibraryuiRateBookSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
