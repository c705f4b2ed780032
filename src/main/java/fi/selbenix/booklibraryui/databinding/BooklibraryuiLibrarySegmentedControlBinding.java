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
 * Holds the root and the views with an id of the booklibraryui_library_segmented_control layout.
 * bind fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiLibrarySegmentedControlBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioGroup fragmentLibraryBookType;

  private BooklibraryuiLibrarySegmentedControlBinding(@NonNull RadioGroup rootView,
      @NonNull RadioGroup fragmentLibraryBookType) {
    this.rootView = rootView;
    this.fragmentLibraryBookType = fragmentLibraryBookType;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiLibrarySegmentedControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiLibrarySegmentedControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_library_segmented_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiLibrarySegmentedControlBinding bind(@NonNull View rootView) {
    // There are no child lookups, so a null root is rejected here explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself carries this id; the cast throws if the root is not a RadioGroup.
    RadioGroup fragmentLibraryBookType = (RadioGroup) rootView;

    return new BooklibraryuiLibrarySegmentedControlBinding((RadioGroup) rootView,
        fragmentLibraryBookType);
  }
}
