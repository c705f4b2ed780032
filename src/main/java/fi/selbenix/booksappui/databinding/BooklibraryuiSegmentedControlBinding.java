/*
 * Wraps the base segmented-control layout, whose root is the RadioGroup itself. Both inflate
 * overloads build the view from R.layout.booklibraryui_segmented_control and attach it only when
 * asked. They then end in bind, which rejects null, casts the root and keeps it under both fields.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booksappui.R;

/**
 * This class contains a reference to the root view
 * and all the views that have an id in the corresponding
 * layout XML file.
 */
public final class BooklibraryuiSegmentedControlBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioGroup booklibraryuiBaseSegmentedControl;

  private BooklibraryuiSegmentedControlBinding(@NonNull RadioGroup rootView,
      @NonNull RadioGroup booklibraryuiBaseSegmentedControl) {
    this.rootView = rootView;
    this.booklibraryuiBaseSegmentedControl = booklibraryuiBaseSegmentedControl;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent with attach false: the view comes back detached and without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns this root rather than the parent, which bind needs.
    // With attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.booklibraryui_segmented_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBinding bind(@NonNull View rootView) {
    // The explicit check turns a null argument into an exception that names the parameter, before
    // the cast is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RadioGroup throws ClassCastException here.
    RadioGroup booklibraryuiBaseSegmentedControl = (RadioGroup) rootView;

    return new BooklibraryuiSegmentedControlBinding((RadioGroup) rootView,
        booklibraryuiBaseSegmentedControl);
  }
}
