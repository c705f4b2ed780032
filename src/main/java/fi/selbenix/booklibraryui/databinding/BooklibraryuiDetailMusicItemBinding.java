/*
 * Gives typed, pre-checked access to the views of one inflated layout whose root is a LinearLayout
 * holding two text views, six image views, a frame layout and a plain view. Either inflate
 * overload builds the view tree from the layout resource and hands its root to bind. bind finds
 * all ten children by id in a fixed order, and only then builds the binding through the private
 * constructor. bind is the only caller of that constructor, so every instance has all fields
 * filled, and the fields never change afterward.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_detail_music_item layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiDetailMusicItemBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; it is typed LinearLayout because bind casts
   * the passed root to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is assigned once in the constructor, and bind reaches the constructor
   * only after every lookup returned non-null, so none of these fields is null on a built binding.
   */
  @NonNull
  public final TextView booklibraryuiDetailMusicItemArtist;

  @NonNull
  public final ImageView booklibraryuiDetailMusicItemCaret;

  @NonNull
  public final ImageView booklibraryuiDetailMusicItemCover;

  @NonNull
  public final FrameLayout booklibraryuiDetailMusicItemCoverContainer;

  @NonNull
  public final ImageView booklibraryuiDetailMusicItemDragHandle;

  @NonNull
  public final ImageView booklibraryuiDetailMusicItemPlay;

  @NonNull
  public final ImageView booklibraryuiDetailMusicItemPlaying;

  @NonNull
  public final ImageView booklibraryuiDetailMusicItemRemove;

  @NonNull
  public final TextView booklibraryuiDetailMusicItemTitle;

  /**
   * Typed as plain View, so callers get only base View methods here unless they cast it
   * themselves.
   */
  @NonNull
  public final View booklibraryuiDetailMusicItemTopDivider;

  /**
   * Private, so the only route to an instance is bind, which passes views that were all found
   * under the same root.
   */
  private BooklibraryuiDetailMusicItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView booklibraryuiDetailMusicItemArtist,
      @NonNull ImageView booklibraryuiDetailMusicItemCaret,
      @NonNull ImageView booklibraryuiDetailMusicItemCover,
      @NonNull FrameLayout booklibraryuiDetailMusicItemCoverContainer,
      @NonNull ImageView booklibraryuiDetailMusicItemDragHandle,
      @NonNull ImageView booklibraryuiDetailMusicItemPlay,
      @NonNull ImageView booklibraryuiDetailMusicItemPlaying,
      @NonNull ImageView booklibraryuiDetailMusicItemRemove,
      @NonNull TextView booklibraryuiDetailMusicItemTitle,
      @NonNull View booklibraryuiDetailMusicItemTopDivider) {
    this.rootView = rootView;
    this.booklibraryuiDetailMusicItemArtist = booklibraryuiDetailMusicItemArtist;
    this.booklibraryuiDetailMusicItemCaret = booklibraryuiDetailMusicItemCaret;
    this.booklibraryuiDetailMusicItemCover = booklibraryuiDetailMusicItemCover;
    this.booklibraryuiDetailMusicItemCoverContainer = booklibraryuiDetailMusicItemCoverContainer;
    this.booklibraryuiDetailMusicItemDragHandle = booklibraryuiDetailMusicItemDragHandle;
    this.booklibraryuiDetailMusicItemPlay = booklibraryuiDetailMusicItemPlay;
    this.booklibraryuiDetailMusicItemPlaying = booklibraryuiDetailMusicItemPlaying;
    this.booklibraryuiDetailMusicItemRemove = booklibraryuiDetailMusicItemRemove;
    this.booklibraryuiDetailMusicItemTitle = booklibraryuiDetailMusicItemTitle;
    this.booklibraryuiDetailMusicItemTopDivider = booklibraryuiDetailMusicItemTopDivider;
  }

  /**
   * Returns the stored root as its LinearLayout type, the same instance on every call.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root gets no parent-supplied layout params, and
   * whoever adds it later must provide them.
   */
  @NonNull
  public static BooklibraryuiDetailMusicItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiDetailMusicItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_detail_music_item, parent, false);
    // addView appends the root after any children parent already has.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a missing view throws with the root already added to parent.
    return bind(root);
  }

  /**
   * Also works on a root inflated elsewhere, as long as it is a LinearLayout holding all ten ids;
   * it creates no views and only finds existing ones.
   */
  @NonNull
  public static BooklibraryuiDetailMusicItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      // Lookup order decides what the error reports: with Artist and Caret present but Cover and
      // Title both missing, the block breaks at Cover, so id still holds
      // R.id.booklibraryuiDetailMusicItemCover and Title is never checked.
      id = R.id.booklibraryuiDetailMusicItemArtist;
      TextView booklibraryuiDetailMusicItemArtist = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailMusicItemArtist == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailMusicItemCaret;
      ImageView booklibraryuiDetailMusicItemCaret = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailMusicItemCaret == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailMusicItemCover;
      ImageView booklibraryuiDetailMusicItemCover = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailMusicItemCover == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailMusicItemCoverContainer;
      FrameLayout booklibraryuiDetailMusicItemCoverContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailMusicItemCoverContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailMusicItemDragHandle;
      ImageView booklibraryuiDetailMusicItemDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailMusicItemDragHandle == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailMusicItemPlay;
      ImageView booklibraryuiDetailMusicItemPlay = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailMusicItemPlay == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailMusicItemPlaying;
      ImageView booklibraryuiDetailMusicItemPlaying = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailMusicItemPlaying == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailMusicItemRemove;
      ImageView booklibraryuiDetailMusicItemRemove = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailMusicItemRemove == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailMusicItemTitle;
      TextView booklibraryuiDetailMusicItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailMusicItemTitle == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailMusicItemTopDivider;
      View booklibraryuiDetailMusicItemTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailMusicItemTopDivider == null) {
        break missingId;
      }

      // The cast runs only after all ten lookups succeed, so a root of another type that holds
      // every id fails here with ClassCastException rather than with the message below.
      return new BooklibraryuiDetailMusicItemBinding((LinearLayout) rootView,
          booklibraryuiDetailMusicItemArtist, booklibraryuiDetailMusicItemCaret,
          booklibraryuiDetailMusicItemCover, booklibraryuiDetailMusicItemCoverContainer,
          booklibraryuiDetailMusicItemDragHandle, booklibraryuiDetailMusicItemPlay,
          booklibraryuiDetailMusicItemPlaying, booklibraryuiDetailMusicItemRemove,
          booklibraryuiDetailMusicItemTitle, booklibraryuiDetailMusicItemTopDivider);
    }
    // getResourceName gives a name of the form package:id/entry, so the message shows the view's
    // name rather than a raw int; it throws Resources.NotFoundException if id is not a known
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, since a completed block returns above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
