/*
 * Binds the booklibraryui_fragment_podcast layout. inflate builds the tree from the layout
 * resource and passes the root to bind. bind looks up four ids in order, wraps the action bar and
 * the two overlay layouts in their bindings, and keeps the RecyclerView directly. The fields are
 * final and set once, and the first missing id ends bind with a NullPointerException.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_fragment_podcast layout. bind fails
 * with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiFragmentPodcastBinding implements ViewBinding {
  /**
   * Set from the view passed to bind. The cast there needs the root to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  /**
   * The overlay ids are the same as in the library screen's binding. Lookups are limited to this
   * root, so the two screens do not clash.
   */
  @NonNull
  public final BooklibraryuiLoadingOverlayBinding booklibraryuiLibraryLoading;

  @NonNull
  public final BooklibraryuiLoadingErrorOverlayBinding booklibraryuiLibraryLoadingError;

  /**
   * Stored as the view itself because it is not an included layout.
   */
  @NonNull
  public final RecyclerView booklibraryuiPodcastRecyclerView;

  /**
   * Private, so instances are made only by bind, once every view is found.
   */
  private BooklibraryuiFragmentPodcastBinding(@NonNull LinearLayout rootView,
      @NonNull BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      @NonNull BooklibraryuiLoadingOverlayBinding booklibraryuiLibraryLoading,
      @NonNull BooklibraryuiLoadingErrorOverlayBinding booklibraryuiLibraryLoadingError,
      @NonNull RecyclerView booklibraryuiPodcastRecyclerView) {
    this.rootView = rootView;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiLibraryLoading = booklibraryuiLibraryLoading;
    this.booklibraryuiLibraryLoadingError = booklibraryuiLibraryLoadingError;
    this.booklibraryuiPodcastRecyclerView = booklibraryuiPodcastRecyclerView;
  }

  /**
   * Returns the root typed as LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiFragmentPodcastBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach: the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFragmentPodcastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_fragment_podcast, parent, false);
    // If inflate itself attached the view, it would return parent rather than the layout root, so
    // the view is added here instead.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds the four ids. For example, if only
   * booklibraryuiPodcastRecyclerView is missing, the three wrappers already built are dropped and
   * the exception names that id.
   */
  @NonNull
  public static BooklibraryuiFragmentPodcastBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibrary_custom_action_bar;
      View booklibraryCustomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryCustomActionBar == null) {
        break missingId;
      }
      // An included layout is wrapped in its own binding, whose bind checks its own views.
      BooklibraryuiCustomActionBarBinding binding_booklibraryCustomActionBar = BooklibraryuiCustomActionBarBinding.bind(booklibraryCustomActionBar);

      id = R.id.booklibraryuiLibraryLoading;
      View booklibraryuiLibraryLoading = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiLibraryLoading == null) {
        break missingId;
      }
      BooklibraryuiLoadingOverlayBinding binding_booklibraryuiLibraryLoading = BooklibraryuiLoadingOverlayBinding.bind(booklibraryuiLibraryLoading);

      id = R.id.booklibraryuiLibraryLoadingError;
      View booklibraryuiLibraryLoadingError = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiLibraryLoadingError == null) {
        break missingId;
      }
      // The error overlay's own bind runs before the RecyclerView lookup, so a failure inside it
      // is reported first.
      BooklibraryuiLoadingErrorOverlayBinding binding_booklibraryuiLibraryLoadingError = BooklibraryuiLoadingErrorOverlayBinding.bind(booklibraryuiLibraryLoadingError);

      id = R.id.booklibraryuiPodcastRecyclerView;
      // The generic lookup casts to RecyclerView on assignment. A different view type with this id
      // throws ClassCastException, not the missing-id error.
      RecyclerView booklibraryuiPodcastRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiPodcastRecyclerView == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The root cast is the last check.
      return new BooklibraryuiFragmentPodcastBinding((LinearLayout) rootView,
          binding_booklibraryCustomActionBar, binding_booklibraryuiLibraryLoading,
          binding_booklibraryuiLibraryLoadingError, booklibraryuiPodcastRecyclerView);
    }
    // Gives the id's package:type/name form for the message. getResourceName throws
    // NotFoundException for an id these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, rather than returning null, ensures every field of a returned binding is
    // non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
