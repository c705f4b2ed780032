/*
 * Wraps an inflated booklibraryui_book_list_item view tree in an object with typed fields for its
 * root, its twelve views with ids and two included layouts. The inflate overloads lead to bind,
 * which looks up each id in turn and builds the instance through the private constructor only once
 * all fourteen are found. The two included layouts are not stored as views. bind wraps each in its
 * own binding object, so callers reach the cover overlay's title and description, and the progress
 * overlay, through those nested bindings. All fields are final and set once.
 */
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
 * Holds the root and the views with an id of the booklibraryui_book_list_item layout. bind fails
 * with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiBookListItemBinding implements ViewBinding {
  /**
   * getRoot returns it unchanged; bind casts the root to LinearLayout, so the layout's root
   * element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bookListItemAuthor;

  @NonNull
  public final ImageView bookListItemCover;

  @NonNull
  public final TextView bookListItemTitle;

  @NonNull
  public final ImageView bookListListenButton;

  @NonNull
  public final ImageView bookListListenDiskButton;

  @NonNull
  public final ImageView bookListReadButton;

  @NonNull
  public final ImageView bookListReadDiskButton;

  /**
   * A data binding rather than a view: once built, it sets the overlay background and the title
   * and description colors and fonts from the shared color and font providers, and applies them
   * again when those providers report a change.
   */
  @NonNull
  public final BooklibraryuiBookCoverOverlayBinding booklibraryBookCoverOverlay;

  @NonNull
  public final LinearLayout booklibraryuiBookListItemCoverPositioningContainer;

  @NonNull
  public final LinearLayout booklibraryuiBookListItemCoverSelectedOverlay;

  @NonNull
  public final LinearLayout booklibraryuiBookListItemRatingContainer;

  @NonNull
  public final ImageView booklibraryuiBookListItemRatingIcon;

  @NonNull
  public final TextView booklibraryuiBookListItemRatingLabel;

  /**
   * Wrapper for the included progress overlay, made by that layout's own bind from the view found
   * under its include id.
   */
  @NonNull
  public final BooklibraryuiProgressOverlayBinding booklibraryuiProgressOverlay;

  private BooklibraryuiBookListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bookListItemAuthor,
      @NonNull ImageView bookListItemCover,
      @NonNull TextView bookListItemTitle,
      @NonNull ImageView bookListListenButton,
      @NonNull ImageView bookListListenDiskButton,
      @NonNull ImageView bookListReadButton,
      @NonNull ImageView bookListReadDiskButton,
      @NonNull BooklibraryuiBookCoverOverlayBinding booklibraryBookCoverOverlay,
      @NonNull LinearLayout booklibraryuiBookListItemCoverPositioningContainer,
      @NonNull LinearLayout booklibraryuiBookListItemCoverSelectedOverlay,
      @NonNull LinearLayout booklibraryuiBookListItemRatingContainer,
      @NonNull ImageView booklibraryuiBookListItemRatingIcon,
      @NonNull TextView booklibraryuiBookListItemRatingLabel,
      @NonNull BooklibraryuiProgressOverlayBinding booklibraryuiProgressOverlay) {
    this.rootView = rootView;
    this.bookListItemAuthor = bookListItemAuthor;
    this.bookListItemCover = bookListItemCover;
    this.bookListItemTitle = bookListItemTitle;
    this.bookListListenButton = bookListListenButton;
    this.bookListListenDiskButton = bookListListenDiskButton;
    this.bookListReadButton = bookListReadButton;
    this.bookListReadDiskButton = bookListReadDiskButton;
    this.booklibraryBookCoverOverlay = booklibraryBookCoverOverlay;
    this.booklibraryuiBookListItemCoverPositioningContainer = booklibraryuiBookListItemCoverPositioningContainer;
    this.booklibraryuiBookListItemCoverSelectedOverlay = booklibraryuiBookListItemCoverSelectedOverlay;
    this.booklibraryuiBookListItemRatingContainer = booklibraryuiBookListItemRatingContainer;
    this.booklibraryuiBookListItemRatingIcon = booklibraryuiBookListItemRatingIcon;
    this.booklibraryuiBookListItemRatingLabel = booklibraryuiBookListItemRatingLabel;
    this.booklibraryuiProgressOverlay = booklibraryuiProgressOverlay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiBookListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater does not turn the root's layout_ attributes into layout
    // params, and the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiBookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_book_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiBookListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      // The ids are looked up in the character order of their names, not in layout order, so when
      // several views are missing the message names the first id in that order.
      id = R.id.bookListItemAuthor;
      TextView bookListItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (bookListItemAuthor == null) {
        break missingId;
      }

      id = R.id.bookListItemCover;
      // Assigned to ImageView, so a view found with this id that is of another class throws
      // ClassCastException here instead of being reported as a missing id.
      ImageView bookListItemCover = ViewBindings.findChildViewById(rootView, id);
      if (bookListItemCover == null) {
        break missingId;
      }

      id = R.id.bookListItemTitle;
      TextView bookListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookListItemTitle == null) {
        break missingId;
      }

      id = R.id.bookListListenButton;
      ImageView bookListListenButton = ViewBindings.findChildViewById(rootView, id);
      if (bookListListenButton == null) {
        break missingId;
      }

      id = R.id.bookListListenDiskButton;
      ImageView bookListListenDiskButton = ViewBindings.findChildViewById(rootView, id);
      if (bookListListenDiskButton == null) {
        break missingId;
      }

      id = R.id.bookListReadButton;
      ImageView bookListReadButton = ViewBindings.findChildViewById(rootView, id);
      if (bookListReadButton == null) {
        break missingId;
      }

      id = R.id.bookListReadDiskButton;
      ImageView bookListReadDiskButton = ViewBindings.findChildViewById(rootView, id);
      if (bookListReadDiskButton == null) {
        break missingId;
      }

      id = R.id.booklibrary_book_cover_overlay;
      // Held as a plain View because nothing is called on it here; it only feeds the nested bind
      // below.
      View booklibraryBookCoverOverlay = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryBookCoverOverlay == null) {
        break missingId;
      }
      // An included layout is wrapped in its own binding, whose bind checks its own views.
      BooklibraryuiBookCoverOverlayBinding binding_booklibraryBookCoverOverlay = BooklibraryuiBookCoverOverlayBinding.bind(booklibraryBookCoverOverlay);

      id = R.id.booklibraryuiBookListItemCoverPositioningContainer;
      LinearLayout booklibraryuiBookListItemCoverPositioningContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiBookListItemCoverPositioningContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiBookListItemCoverSelectedOverlay;
      LinearLayout booklibraryuiBookListItemCoverSelectedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiBookListItemCoverSelectedOverlay == null) {
        break missingId;
      }

      id = R.id.booklibraryuiBookListItemRatingContainer;
      LinearLayout booklibraryuiBookListItemRatingContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiBookListItemRatingContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiBookListItemRatingIcon;
      ImageView booklibraryuiBookListItemRatingIcon = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiBookListItemRatingIcon == null) {
        break missingId;
      }

      id = R.id.booklibraryuiBookListItemRatingLabel;
      TextView booklibraryuiBookListItemRatingLabel = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiBookListItemRatingLabel == null) {
        break missingId;
      }

      // If only the progress overlay include is missing, this is the last id tried and the message
      // names it, even though the cover overlay has already been bound.
      id = R.id.booklibraryuiProgressOverlay;
      View booklibraryuiProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiProgressOverlay == null) {
        break missingId;
      }
      // An exception thrown inside either nested bind propagates unchanged and skips the
      // missing-id message below, which covers only the lookups in this method.
      BooklibraryuiProgressOverlayBinding binding_booklibraryuiProgressOverlay = BooklibraryuiProgressOverlayBinding.bind(booklibraryuiProgressOverlay);

      // Reached only after all fourteen lookups succeed; the two nested bindings take the place of
      // their include views, and the root cast throws ClassCastException if the layout's root is
      // not a LinearLayout.
      return new BooklibraryuiBookListItemBinding((LinearLayout) rootView, bookListItemAuthor,
          bookListItemCover, bookListItemTitle, bookListListenButton, bookListListenDiskButton,
          bookListReadButton, bookListReadDiskButton, binding_booklibraryBookCoverOverlay,
          booklibraryuiBookListItemCoverPositioningContainer,
          booklibraryuiBookListItemCoverSelectedOverlay, booklibraryuiBookListItemRatingContainer,
          booklibraryuiBookListItemRatingIcon, booklibraryuiBookListItemRatingLabel,
          binding_booklibraryuiProgressOverlay);
    }
    // Example: if bookListReadButton is found but bookListReadDiskButton is not, id holds
    // R.id.bookListReadDiskButton, and the message ends with package:id/bookListReadDiskButton,
    // since getResourceName returns the package, type and entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
