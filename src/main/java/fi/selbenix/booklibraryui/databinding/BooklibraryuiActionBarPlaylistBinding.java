package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_action_bar_playlist layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiActionBarPlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LinearLayout booklibraryActionBarPlaylist;

  @NonNull
  public final BooklibraryuiActionBarTitleBinding booklibraryActionBarTitle;

  @NonNull
  public final TextView booklibraryuiActionBarPlaylistCancelButton;

  @NonNull
  public final TextView booklibraryuiActionBarPlaylistEditButton;

  private BooklibraryuiActionBarPlaylistBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton,
      @NonNull LinearLayout booklibraryActionBarPlaylist,
      @NonNull BooklibraryuiActionBarTitleBinding booklibraryActionBarTitle,
      @NonNull TextView booklibraryuiActionBarPlaylistCancelButton,
      @NonNull TextView booklibraryuiActionBarPlaylistEditButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.booklibraryActionBarPlaylist = booklibraryActionBarPlaylist;
    this.booklibraryActionBarTitle = booklibraryActionBarTitle;
    this.booklibraryuiActionBarPlaylistCancelButton = booklibraryuiActionBarPlaylistCancelButton;
    this.booklibraryuiActionBarPlaylistEditButton = booklibraryuiActionBarPlaylistEditButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiActionBarPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiActionBarPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_action_bar_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiActionBarPlaylistBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The root itself carries this id and needs no lookup.
      LinearLayout booklibraryActionBarPlaylist = (LinearLayout) rootView;

      id = R.id.booklibrary_action_bar_title;
      View booklibraryActionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryActionBarTitle == null) {
        break missingId;
      }
      // An included layout is wrapped in its own binding, whose bind checks its own views.
      BooklibraryuiActionBarTitleBinding binding_booklibraryActionBarTitle = BooklibraryuiActionBarTitleBinding.bind(booklibraryActionBarTitle);

      id = R.id.booklibraryui_action_bar_playlist_cancel_button;
      TextView booklibraryuiActionBarPlaylistCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiActionBarPlaylistCancelButton == null) {
        break missingId;
      }

      id = R.id.booklibraryui_action_bar_playlist_edit_button;
      TextView booklibraryuiActionBarPlaylistEditButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiActionBarPlaylistEditButton == null) {
        break missingId;
      }

      return new BooklibraryuiActionBarPlaylistBinding((LinearLayout) rootView, backButton,
          booklibraryActionBarPlaylist, binding_booklibraryActionBarTitle,
          booklibraryuiActionBarPlaylistCancelButton, booklibraryuiActionBarPlaylistEditButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
