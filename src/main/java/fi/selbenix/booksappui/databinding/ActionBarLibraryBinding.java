/*
 * Binds the views of the action_bar_library layout, whose root is a FrameLayout, to typed fields.
 * Both inflate overloads inflate the layout detached and pass its root to bind. bind looks up the
 * two required text views and builds an immutable holder. If a child is missing, bind throws
 * instead of returning a partial binding.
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

public final class ActionBarLibraryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView booklibraryuiActionBarDeleteModeButton;

  @NonNull
  public final TextView titleDefaultTitle;

  private ActionBarLibraryBinding(@NonNull FrameLayout rootView,
      @NonNull TextView booklibraryuiActionBarDeleteModeButton,
      @NonNull TextView titleDefaultTitle) {
    this.rootView = rootView;
    this.booklibraryuiActionBarDeleteModeButton = booklibraryuiActionBarDeleteModeButton;
    this.titleDefaultTitle = titleDefaultTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionBarLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionBarLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation passes false so that bind receives the layout's own root rather than the parent.
    // When attachToParent is true the root is added by hand, so parent must then be non-null.
    View root = inflater.inflate(R.layout.action_bar_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionBarLibraryBinding bind(@NonNull View rootView) {
    // id keeps the last id looked up, so after a break it names the view that was not found.
    int id;
    missingId: {
      // The delete mode button id comes from the booklibraryui module's resources
      id = fi.selbenix.booklibraryui.R.id.booklibraryui_action_bar_delete_mode_button;
      TextView booklibraryuiActionBarDeleteModeButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiActionBarDeleteModeButton == null) {
        break missingId;
      }

      id = R.id.titleDefaultTitle;
      TextView titleDefaultTitle = ViewBindings.findChildViewById(rootView, id);
      if (titleDefaultTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout; a root of any other type fails here
      // with a ClassCastException.
      return new ActionBarLibraryBinding((FrameLayout) rootView,
          booklibraryuiActionBarDeleteModeButton, titleDefaultTitle);
    }
    // This is reached only through a break. The exception message carries the resource name of the
    // missing view rather than its numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
