/*
 * Binds one item of the media filter picker: inflate builds the tree from
 * R.layout.booklibraryui_media_filter_picker_item. bind finds a label text, a count text, an icon
 * and a top divider below the root. The root itself fills the booklibraryuiMediaFilterPickerItem
 * field, so that field and getRoot return the same LinearLayout. Every field is final and set
 * once, so a binding stays tied to the views it was built from.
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
 * Holds the root and the views with an id of the booklibraryui_media_filter_picker_item layout.
 * bind fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiMediaFilterPickerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView booklibraryuiFilterItem;

  @NonNull
  public final TextView booklibraryuiFilterItemCount;

  @NonNull
  public final ImageView booklibraryuiFilterItemIcon;

  /**
   * Typed as a plain View, so any view class may carry this id without a cast failure.
   */
  @NonNull
  public final View booklibraryuiFilterItemTopDivider;

  /**
   * Same object as rootView; bind fills it by a cast of the root instead of a lookup.
   */
  @NonNull
  public final LinearLayout booklibraryuiMediaFilterPickerItem;

  private BooklibraryuiMediaFilterPickerItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView booklibraryuiFilterItem,
      @NonNull TextView booklibraryuiFilterItemCount,
      @NonNull ImageView booklibraryuiFilterItemIcon,
      @NonNull View booklibraryuiFilterItemTopDivider,
      @NonNull LinearLayout booklibraryuiMediaFilterPickerItem) {
    this.rootView = rootView;
    this.booklibraryuiFilterItem = booklibraryuiFilterItem;
    this.booklibraryuiFilterItemCount = booklibraryuiFilterItemCount;
    this.booklibraryuiFilterItemIcon = booklibraryuiFilterItemIcon;
    this.booklibraryuiFilterItemTopDivider = booklibraryuiFilterItemTopDivider;
    this.booklibraryuiMediaFilterPickerItem = booklibraryuiMediaFilterPickerItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiMediaFilterPickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root takes no layout params from one; pass a parent to the
    // three-argument form when they must come from it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiMediaFilterPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_media_filter_picker_item, parent, false);
    if (attachToParent) {
      // The root is attached before bind, so a later bind failure leaves it inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiMediaFilterPickerItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      // The lookups run in this order and stop at the first null, so with both the count and the
      // icon missing, the message names booklibraryuiFilterItemCount.
      id = R.id.booklibraryuiFilterItem;
      TextView booklibraryuiFilterItem = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiFilterItem == null) {
        break missingId;
      }

      id = R.id.booklibraryuiFilterItemCount;
      TextView booklibraryuiFilterItemCount = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiFilterItemCount == null) {
        break missingId;
      }

      id = R.id.booklibraryuiFilterItemIcon;
      // A view under this id that is not an ImageView throws a ClassCastException at this
      // assignment rather than producing the missing-id message.
      ImageView booklibraryuiFilterItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiFilterItemIcon == null) {
        break missingId;
      }

      id = R.id.booklibraryuiFilterItemTopDivider;
      View booklibraryuiFilterItemTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiFilterItemTopDivider == null) {
        break missingId;
      }

      // The root itself carries this id and needs no lookup.
      LinearLayout booklibraryuiMediaFilterPickerItem = (LinearLayout) rootView;

      // The root cast comes after the four lookups, so a root that is not a LinearLayout fails
      // only once every child has been found.
      return new BooklibraryuiMediaFilterPickerItemBinding((LinearLayout) rootView,
          booklibraryuiFilterItem, booklibraryuiFilterItemCount, booklibraryuiFilterItemIcon,
          booklibraryuiFilterItemTopDivider, booklibraryuiMediaFilterPickerItem);
    }
    // Reached only through a break, so id names the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
