/*
 * Declares typed references to the text, image and container views of the
 * booklibraryui_composition_book_list_item data-binding layout, plus the binding of an included
 * cover overlay. The class is abstract. Its inflate and bind factories hand the layout id to
 * ViewDataBinding, whose runtime returns the concrete subclass. Callers keep the returned object
 * to reach each view of one inflated layout without repeated lookups. Overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent().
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookCoverOverlayBinding;
import fi.selbenix.booksappui.R;

public abstract class BooklibraryuiCompositionBookListItemBinding extends ViewDataBinding {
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
   * Nested binding for the included cover overlay. Its own views are reached through this object
   * rather than through fields of this class.
   */
  @NonNull
  public final BooklibraryuiBookCoverOverlayBinding booklibraryBookCoverOverlay;

  @NonNull
  public final LinearLayout booklibraryuiBookListItemRatingContainer;

  @NonNull
  public final ImageView booklibraryuiBookListItemRatingIcon;

  @NonNull
  public final TextView booklibraryuiBookListItemRatingLabel;

  /**
   * Only stores the views it is given; _bindingComponent and _localFieldCount go to
   * ViewDataBinding unchanged.
   */
  protected BooklibraryuiCompositionBookListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView bookListItemAuthor, ImageView bookListItemCover,
      TextView bookListItemTitle, ImageView bookListListenButton, ImageView bookListListenDiskButton,
      ImageView bookListReadButton, ImageView bookListReadDiskButton,
      LinearLayout bookListTitleContainer,
      BooklibraryuiBookCoverOverlayBinding booklibraryBookCoverOverlay,
      LinearLayout booklibraryuiBookListItemRatingContainer,
      ImageView booklibraryuiBookListItemRatingIcon,
      TextView booklibraryuiBookListItemRatingLabel) {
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
    this.booklibraryuiBookListItemRatingContainer = booklibraryuiBookListItemRatingContainer;
    this.booklibraryuiBookListItemRatingIcon = booklibraryuiBookListItemRatingIcon;
    this.booklibraryuiBookListItemRatingLabel = booklibraryuiBookListItemRatingLabel;
  }

  @NonNull
  public static BooklibraryuiCompositionBookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot is passed through unchanged, so with true the inflated layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiCompositionBookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here or in the two-argument variant with the same layout id.
    return ViewDataBinding.<BooklibraryuiCompositionBookListItemBinding>inflateInternal(inflater, R.layout.booklibraryui_composition_book_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static BooklibraryuiCompositionBookListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent, for callers that place the view themselves.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BooklibraryuiCompositionBookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null and false, so the inflated view is never attached anywhere.
    return ViewDataBinding.<BooklibraryuiCompositionBookListItemBinding>inflateInternal(inflater, R.layout.booklibraryui_composition_book_list_item, null, false, component);
  }

  /**
   * Attaches to a view already inflated from this layout instead of inflating a new one.
   */
  public static BooklibraryuiCompositionBookListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BooklibraryuiCompositionBookListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The binding that ViewDataBinding.bind returns for this layout id is cast to this type.
    return (BooklibraryuiCompositionBookListItemBinding)bind(component, view, R.layout.booklibraryui_composition_book_list_item);
  }
}
