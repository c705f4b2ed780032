package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_segmented_control layout. bind
 * fails with an exception naming the first required id it cannot find.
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_segmented_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBinding bind(@NonNull View rootView) {
    // There are no child lookups, so a null root is rejected here explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself carries this id; the cast throws if the root is not a RadioGroup.
    RadioGroup booklibraryuiBaseSegmentedControl = (RadioGroup) rootView;

    return new BooklibraryuiSegmentedControlBinding((RadioGroup) rootView,
        booklibraryuiBaseSegmentedControl);
  }
}
