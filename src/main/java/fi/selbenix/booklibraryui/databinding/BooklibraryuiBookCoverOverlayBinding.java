package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the two text views of the booklibraryui_book_cover_overlay layout. The layout is a
 * data-binding layout, so the concrete class is BooklibraryuiBookCoverOverlayBindingImpl, made by
 * the mapper for the layout's root tag; the layouts that include it hold it as a contained binding.
 */
public abstract class BooklibraryuiBookCoverOverlayBinding extends ViewDataBinding {
  @NonNull
  public final TextView booklibraryuiBookListItemCoverOverlayDescription;

  @NonNull
  public final TextView booklibraryuiBookListItemCoverOverlayTitle;

  protected BooklibraryuiBookCoverOverlayBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView booklibraryuiBookListItemCoverOverlayDescription,
      TextView booklibraryuiBookListItemCoverOverlayTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.booklibraryuiBookListItemCoverOverlayDescription = booklibraryuiBookListItemCoverOverlayDescription;
    this.booklibraryuiBookListItemCoverOverlayTitle = booklibraryuiBookListItemCoverOverlayTitle;
  }

  @NonNull
  public static BooklibraryuiBookCoverOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BooklibraryuiBookCoverOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiBookCoverOverlayBinding>inflateInternal(inflater, R.layout.booklibraryui_book_cover_overlay, root, attachToRoot, component);
  }

  @NonNull
  public static BooklibraryuiBookCoverOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BooklibraryuiBookCoverOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BooklibraryuiBookCoverOverlayBinding>inflateInternal(inflater, R.layout.booklibraryui_book_cover_overlay, null, false, component);
  }

  @NonNull
  public static BooklibraryuiBookCoverOverlayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BooklibraryuiBookCoverOverlayBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from this layout: the lookup is keyed by its layout id.
    return (BooklibraryuiBookCoverOverlayBinding)bind(component, view, R.layout.booklibraryui_book_cover_overlay);
  }
}
