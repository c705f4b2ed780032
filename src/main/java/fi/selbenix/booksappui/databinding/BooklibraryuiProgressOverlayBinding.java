/*
 * Wraps the progress-overlay layout: a FrameLayout root with one required TextView child found by
 * id. inflate creates the view, attaches it only on request, and passes it to bind. bind either
 * returns a binding holding both views or throws an exception naming the missing id.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booksappui.R;

/**
 * This class contains a reference to the root view
 * and all the views that have an id in the corresponding
 * layout XML file.
 */
public final class BooklibraryuiProgressOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView booklibraryuiProgressOverlayText;

  private BooklibraryuiProgressOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull TextView booklibraryuiProgressOverlayText) {
    this.rootView = rootView;
    this.booklibraryuiProgressOverlayText = booklibraryuiProgressOverlayText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiProgressOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiProgressOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the overlay root rather than the parent; the
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.booklibraryui_progress_overlay, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiProgressOverlayBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup break out to the single throw below, which reports
    // whichever id was being searched when it broke.
    missingId: {
      id = R.id.booklibraryui_progress_overlay_text;
      // Searches the root's descendants for the id; null means the inflated view lacks the text
      // view.
      TextView booklibraryuiProgressOverlayText = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiProgressOverlayText == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; any other root type throws ClassCastException.
      return new BooklibraryuiProgressOverlayBinding((FrameLayout) rootView,
          booklibraryuiProgressOverlayText);
    }
    // Converts the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
