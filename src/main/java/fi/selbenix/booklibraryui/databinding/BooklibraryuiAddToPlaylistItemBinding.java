package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_add_to_playlist_item layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiAddToPlaylistItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView booklibraryuiAddToPlaylistItemCover;

  @NonNull
  public final TextView booklibraryuiAddToPlaylistItemTitle;

  private BooklibraryuiAddToPlaylistItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView booklibraryuiAddToPlaylistItemCover,
      @NonNull TextView booklibraryuiAddToPlaylistItemTitle) {
    this.rootView = rootView;
    this.booklibraryuiAddToPlaylistItemCover = booklibraryuiAddToPlaylistItemCover;
    this.booklibraryuiAddToPlaylistItemTitle = booklibraryuiAddToPlaylistItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiAddToPlaylistItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiAddToPlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_add_to_playlist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiAddToPlaylistItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibraryuiAddToPlaylistItemCover;
      ImageView booklibraryuiAddToPlaylistItemCover = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiAddToPlaylistItemCover == null) {
        break missingId;
      }

      id = R.id.booklibraryuiAddToPlaylistItemTitle;
      TextView booklibraryuiAddToPlaylistItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiAddToPlaylistItemTitle == null) {
        break missingId;
      }

      return new BooklibraryuiAddToPlaylistItemBinding((LinearLayout) rootView,
          booklibraryuiAddToPlaylistItemCover, booklibraryuiAddToPlaylistItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
