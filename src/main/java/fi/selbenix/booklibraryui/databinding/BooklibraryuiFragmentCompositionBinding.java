/*
 * Binds the booklibraryui_fragment_composition layout. inflate builds the view tree and passes its
 * root to bind. bind looks up four children by id in a fixed order, wraps the three included
 * layouts (action bar, loading overlay, error overlay) in their own bindings, and keeps the
 * RecyclerView as it is. The result gives typed, non-null access through public final fields and
 * getRoot. Nothing is stored between calls, so each bind call searches the tree again.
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
 * Holds the root and the views with an id of the booklibraryui_fragment_composition layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiFragmentCompositionBinding implements ViewBinding {
  /**
   * Set from the view passed to bind. The cast there throws ClassCastException if that view is not
   * a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Binding of the included layout found under id booklibrary_custom_action_bar.
   */
  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final BooklibraryuiLoadingOverlayBinding booklibraryuiCompositionLoading;

  @NonNull
  public final BooklibraryuiLoadingErrorOverlayBinding booklibraryuiCompositionLoadingError;

  /**
   * Kept as the plain view because it is not an included layout. Nothing here sets its adapter or
   * layout manager.
   */
  @NonNull
  public final RecyclerView booklibraryuiCompositionView;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private BooklibraryuiFragmentCompositionBinding(@NonNull LinearLayout rootView,
      @NonNull BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      @NonNull BooklibraryuiLoadingOverlayBinding booklibraryuiCompositionLoading,
      @NonNull BooklibraryuiLoadingErrorOverlayBinding booklibraryuiCompositionLoadingError,
      @NonNull RecyclerView booklibraryuiCompositionView) {
    this.rootView = rootView;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiCompositionLoading = booklibraryuiCompositionLoading;
    this.booklibraryuiCompositionLoadingError = booklibraryuiCompositionLoadingError;
    this.booklibraryuiCompositionView = booklibraryuiCompositionView;
  }

  /**
   * Narrows the ViewBinding return type, so callers get the LinearLayout without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is not attached and gets no layout params from a
   * container.
   */
  @NonNull
  public static BooklibraryuiFragmentCompositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFragmentCompositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_fragment_composition, parent, false);
    // If inflate were given attachToRoot true, it would return parent rather than the layout root,
    // and bind needs the layout root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds these ids, not only one made by inflate. For example, if
   * booklibraryuiCompositionLoading is absent, id still holds that id when the break runs, the
   * action bar binding already built is dropped, and the exception names the loading id.
   */
  @NonNull
  public static BooklibraryuiFragmentCompositionBinding bind(@NonNull View rootView) {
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

      id = R.id.booklibraryuiCompositionLoading;
      View booklibraryuiCompositionLoading = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiCompositionLoading == null) {
        break missingId;
      }
      BooklibraryuiLoadingOverlayBinding binding_booklibraryuiCompositionLoading = BooklibraryuiLoadingOverlayBinding.bind(booklibraryuiCompositionLoading);

      id = R.id.booklibraryuiCompositionLoadingError;
      View booklibraryuiCompositionLoadingError = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiCompositionLoadingError == null) {
        break missingId;
      }
      BooklibraryuiLoadingErrorOverlayBinding binding_booklibraryuiCompositionLoadingError = BooklibraryuiLoadingErrorOverlayBinding.bind(booklibraryuiCompositionLoadingError);

      id = R.id.booklibraryuiCompositionView;
      // findChildViewById is generic, so the result is cast to RecyclerView on assignment. A view
      // of another type with this id throws ClassCastException here instead of taking the
      // missing-id path.
      RecyclerView booklibraryuiCompositionView = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiCompositionView == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The root is cast last, so a missing id is
      // reported before a wrong root type.
      return new BooklibraryuiFragmentCompositionBinding((LinearLayout) rootView,
          binding_booklibraryCustomActionBar, binding_booklibraryuiCompositionLoading,
          binding_booklibraryuiCompositionLoadingError, booklibraryuiCompositionView);
    }
    // Turns the numeric id into its package:type/name form for the message.
    // Resources.getResourceName throws NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever holds a binding with a required view
    // absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
