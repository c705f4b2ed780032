/*
 * Wraps an inflated booklibraryui_book_detail_item view tree in an object with typed fields for
 * its root and its five views with ids. Both inflate overloads lead to the three-argument one,
 * which inflates the layout and passes the root to bind. bind looks up each id and calls the
 * private constructor only when all five are found, so a built instance never has a null field.
 * The only state is the final references, each set once.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_book_detail_item layout. bind fails
 * with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiBookDetailItemBinding implements ViewBinding {
  /**
   * Kept private; getRoot returns it as the LinearLayout that bind casts the root to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bookDetailContainerRight;

  @NonNull
  public final TextView bookDetailLeftDescription;

  @NonNull
  public final TextView bookDetailLeftTitle;

  @NonNull
  public final TextView bookDetailRightDescription;

  @NonNull
  public final TextView bookDetailRightTitle;

  private BooklibraryuiBookDetailItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bookDetailContainerRight,
      @NonNull TextView bookDetailLeftDescription,
      @NonNull TextView bookDetailLeftTitle,
      @NonNull TextView bookDetailRightDescription,
      @NonNull TextView bookDetailRightTitle) {
    this.rootView = rootView;
    this.bookDetailContainerRight = bookDetailContainerRight;
    this.bookDetailLeftDescription = bookDetailLeftDescription;
    this.bookDetailLeftTitle = bookDetailLeftTitle;
    this.bookDetailRightDescription = bookDetailRightDescription;
    this.bookDetailRightTitle = bookDetailRightTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiBookDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiBookDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_book_detail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is the only way to get an instance, so an inflated layout that lacks one of the ids
    // fails here rather than later on field access.
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiBookDetailItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.bookDetailContainerRight;
      // findChildViewById takes its return type from the variable it is assigned to, so a view
      // with this id that is not a LinearLayout throws ClassCastException here instead of taking
      // the break.
      LinearLayout bookDetailContainerRight = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailContainerRight == null) {
        break missingId;
      }

      id = R.id.bookDetailLeftDescription;
      TextView bookDetailLeftDescription = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailLeftDescription == null) {
        break missingId;
      }

      id = R.id.bookDetailLeftTitle;
      TextView bookDetailLeftTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailLeftTitle == null) {
        break missingId;
      }

      id = R.id.bookDetailRightDescription;
      TextView bookDetailRightDescription = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailRightDescription == null) {
        break missingId;
      }

      id = R.id.bookDetailRightTitle;
      TextView bookDetailRightTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailRightTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new BooklibraryuiBookDetailItemBinding((LinearLayout) rootView,
          bookDetailContainerRight, bookDetailLeftDescription, bookDetailLeftTitle,
          bookDetailRightDescription, bookDetailRightTitle);
    }
    // Example: with bookDetailLeftTitle absent, id still holds R.id.bookDetailLeftTitle, and the
    // message reads Missing required view with ID: followed by package:id/bookDetailLeftTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
