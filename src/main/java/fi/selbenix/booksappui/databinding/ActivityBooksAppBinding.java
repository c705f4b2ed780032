/*
 * Binds the activity_books_app layout, rooted in a ConstraintLayout, to its two FrameLayout
 * children, container and splashContainer. inflate inflates the layout detached and delegates to
 * bind. bind checks each child in order and either returns the complete holder or throws, naming
 * the first id not found.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booksappui.R;

public final class ActivityBooksAppBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FrameLayout splashContainer;

  private ActivityBooksAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout container, @NonNull FrameLayout splashContainer) {
    this.rootView = rootView;
    this.container = container;
    this.splashContainer = splashContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBooksAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBooksAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is never the inflation target here. When attachToParent is true, a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.activity_books_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBooksAppBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so the error after the labeled block names the missing
    // view.
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.splash_container;
      FrameLayout splashContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashContainer == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a layout with a root of another type fails here.
      return new ActivityBooksAppBinding((ConstraintLayout) rootView, container, splashContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
