/*
 * Wraps an inflated booklibraryui_category_list_item view tree in an object with typed fields for
 * its root and its five views with ids: two plain views, two image views and a text view. Each
 * inflate overload ends in bind, which looks up every id under the root. bind builds the instance
 * through the private constructor only if all five are present, so no field of a built instance is
 * null.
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
 * Holds the root and the views with an id of the booklibraryui_category_list_item layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiCategoryListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a plain View, so a view of any class with this id satisfies bind; only its presence
   * is checked.
   */
  @NonNull
  public final View booklibraryuiCategoryListItemDivider;

  @NonNull
  public final ImageView booklibraryuiCategoryListItemIcon;

  @NonNull
  public final View booklibraryuiCategoryListItemTopDivider;

  @NonNull
  public final TextView categoryListItem;

  @NonNull
  public final ImageView categoryListItemArrow;

  private BooklibraryuiCategoryListItemBinding(@NonNull LinearLayout rootView,
      @NonNull View booklibraryuiCategoryListItemDivider,
      @NonNull ImageView booklibraryuiCategoryListItemIcon,
      @NonNull View booklibraryuiCategoryListItemTopDivider,
      @NonNull TextView categoryListItem,
      @NonNull ImageView categoryListItemArrow) {
    this.rootView = rootView;
    this.booklibraryuiCategoryListItemDivider = booklibraryuiCategoryListItemDivider;
    this.booklibraryuiCategoryListItemIcon = booklibraryuiCategoryListItemIcon;
    this.booklibraryuiCategoryListItemTopDivider = booklibraryuiCategoryListItemTopDivider;
    this.categoryListItem = categoryListItem;
    this.categoryListItemArrow = categoryListItemArrow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiCategoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater does not turn the root's layout_ attributes into layout
    // params; the three-argument overload, given a parent and false, keeps them without attaching
    // the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiCategoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_category_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiCategoryListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      // Lookups follow the character order of the id names, booklibraryui before category, so if
      // several views are missing the message names the earliest in that order.
      id = R.id.booklibraryuiCategoryListItemDivider;
      View booklibraryuiCategoryListItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiCategoryListItemDivider == null) {
        break missingId;
      }

      id = R.id.booklibraryuiCategoryListItemIcon;
      // Assigned to ImageView, so a view with this id that is of another class throws
      // ClassCastException here rather than being reported as missing.
      ImageView booklibraryuiCategoryListItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiCategoryListItemIcon == null) {
        break missingId;
      }

      id = R.id.booklibraryuiCategoryListItemTopDivider;
      View booklibraryuiCategoryListItemTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiCategoryListItemTopDivider == null) {
        break missingId;
      }

      id = R.id.categoryListItem;
      TextView categoryListItem = ViewBindings.findChildViewById(rootView, id);
      if (categoryListItem == null) {
        break missingId;
      }

      id = R.id.categoryListItemArrow;
      ImageView categoryListItemArrow = ViewBindings.findChildViewById(rootView, id);
      if (categoryListItemArrow == null) {
        break missingId;
      }

      // Reached only when all five views are found; the root cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new BooklibraryuiCategoryListItemBinding((LinearLayout) rootView,
          booklibraryuiCategoryListItemDivider, booklibraryuiCategoryListItemIcon,
          booklibraryuiCategoryListItemTopDivider, categoryListItem, categoryListItemArrow);
    }
    // Example: a layout that lacks only categoryListItemArrow passes the first four lookups,
    // leaves id at R.id.categoryListItemArrow, and throws with a message ending in
    // package:id/categoryListItemArrow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
