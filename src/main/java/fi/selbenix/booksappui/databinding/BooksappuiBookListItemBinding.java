/*
 * Declares the data-binding base for one book list row: a public final field for each view in the
 * row, plus two fields that hold nested bindings for included overlays. A concrete subclass
 * supplies the views and does the updating. The static inflate and bind overloads give callers a
 * typed binding for booksappui_book_list_item; the shorter ones fill in DataBindingUtil's default
 * component and hand off to the overloads that take a component, and those pass the layout id on
 * to ViewDataBinding.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookCoverOverlayBinding;
import fi.selbenix.booksappui.R;

/**
 * Abstract, so instances come from a subclass that ViewDataBinding creates for this layout id;
 * callers use the static factories below.
 */
public abstract class BooksappuiBookListItemBinding extends ViewDataBinding {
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

  @NonNull
  public final LinearLayout bookListTitleContainer;

  /**
   * Holds the binding object for an included cover overlay rather than a view, so its views are
   * reached through this field's own fields.
   */
  @NonNull
  public final BooklibraryuiBookCoverOverlayBinding booklibraryBookCoverOverlay;

  @NonNull
  public final ConstraintLayout booklibraryuiBookListItemCoverContainer;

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
   * A second nested binding, for a progress overlay, reached the same way as the cover overlay.
   */
  @NonNull
  public final BooklibraryuiProgressOverlayBinding booksappuiProgressOverlay;

  /**
   * The subclass calls this with views already found in the inflated layout; _localFieldCount
   * tells ViewDataBinding how many observed fields the subclass tracks.
   */
  protected BooksappuiBookListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bookListItemAuthor, ImageView bookListItemCover, TextView bookListItemTitle,
      ImageView bookListListenButton, ImageView bookListListenDiskButton,
      ImageView bookListReadButton, ImageView bookListReadDiskButton,
      LinearLayout bookListTitleContainer,
      BooklibraryuiBookCoverOverlayBinding booklibraryBookCoverOverlay,
      ConstraintLayout booklibraryuiBookListItemCoverContainer,
      LinearLayout booklibraryuiBookListItemCoverPositioningContainer,
      LinearLayout booklibraryuiBookListItemCoverSelectedOverlay,
      LinearLayout booklibraryuiBookListItemRatingContainer,
      ImageView booklibraryuiBookListItemRatingIcon, TextView booklibraryuiBookListItemRatingLabel,
      BooklibraryuiProgressOverlayBinding booksappuiProgressOverlay) {
    // The superclass receives the component, the root and the field count before the view fields
    // are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.bookListItemAuthor = bookListItemAuthor;
    this.bookListItemCover = bookListItemCover;
    this.bookListItemTitle = bookListItemTitle;
    this.bookListListenButton = bookListListenButton;
    this.bookListListenDiskButton = bookListListenDiskButton;
    this.bookListReadButton = bookListReadButton;
    this.bookListReadDiskButton = bookListReadDiskButton;
    this.bookListTitleContainer = bookListTitleContainer;
    this.booklibraryBookCoverOverlay = booklibraryBookCoverOverlay;
    this.booklibraryuiBookListItemCoverContainer = booklibraryuiBookListItemCoverContainer;
    this.booklibraryuiBookListItemCoverPositioningContainer = booklibraryuiBookListItemCoverPositioningContainer;
    this.booklibraryuiBookListItemCoverSelectedOverlay = booklibraryuiBookListItemCoverSelectedOverlay;
    this.booklibraryuiBookListItemRatingContainer = booklibraryuiBookListItemRatingContainer;
    this.booklibraryuiBookListItemRatingIcon = booklibraryuiBookListItemRatingIcon;
    this.booklibraryuiBookListItemRatingLabel = booklibraryuiBookListItemRatingLabel;
    this.booksappuiProgressOverlay = booksappuiProgressOverlay;
  }

  /**
   * Uses DataBindingUtil's default component; callers that pass their own component use the
   * deprecated overload below.
   */
  @NonNull
  public static BooksappuiBookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooksappuiBookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the row layout under root and returns a binding typed as this
    // class; attachToRoot decides whether the row is added to root.
    return ViewDataBinding.<BooksappuiBookListItemBinding>inflateInternal(inflater, R.layout.booksappui_book_list_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the row is not attached and gets no layout parameters from a
   * parent.
   */
  @NonNull
  public static BooksappuiBookListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooksappuiBookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, matching the one-argument inflate.
    return ViewDataBinding.<BooksappuiBookListItemBinding>inflateInternal(inflater, R.layout.booksappui_book_list_item, null, false, component);
  }

  /**
   * Binds a row view that was inflated elsewhere, using the default component.
   */
  @NonNull
  public static BooksappuiBookListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooksappuiBookListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the row layout id so the binding is made for this layout; the cast assumes the result
    // is this binding type.
    return (BooksappuiBookListItemBinding)bind(component, view, R.layout.booksappui_book_list_item);
  }
}
