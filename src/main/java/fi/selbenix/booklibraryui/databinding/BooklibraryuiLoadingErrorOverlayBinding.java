package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_loading_error_overlay layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiLoadingErrorOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button booklibraryuiLoadingErrorOverlayRetryButton;

  private BooklibraryuiLoadingErrorOverlayBinding(@NonNull LinearLayout rootView,
      @NonNull Button booklibraryuiLoadingErrorOverlayRetryButton) {
    this.rootView = rootView;
    this.booklibraryuiLoadingErrorOverlayRetryButton = booklibraryuiLoadingErrorOverlayRetryButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiLoadingErrorOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiLoadingErrorOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_loading_error_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiLoadingErrorOverlayBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibraryuiLoadingErrorOverlayRetryButton;
      Button booklibraryuiLoadingErrorOverlayRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiLoadingErrorOverlayRetryButton == null) {
        break missingId;
      }

      return new BooklibraryuiLoadingErrorOverlayBinding((LinearLayout) rootView,
          booklibraryuiLoadingErrorOverlayRetryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
