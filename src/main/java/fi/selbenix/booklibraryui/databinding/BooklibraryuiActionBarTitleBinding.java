package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_action_bar_title layout. bind fails
 * with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiActionBarTitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView booklibraryuiActionBarTitle;

  private BooklibraryuiActionBarTitleBinding(@NonNull TextView rootView,
      @NonNull TextView booklibraryuiActionBarTitle) {
    this.rootView = rootView;
    this.booklibraryuiActionBarTitle = booklibraryuiActionBarTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiActionBarTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiActionBarTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_action_bar_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiActionBarTitleBinding bind(@NonNull View rootView) {
    // There are no child lookups, so a null root is rejected here explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself carries this id; the cast throws if the root is not a TextView.
    TextView booklibraryuiActionBarTitle = (TextView) rootView;

    return new BooklibraryuiActionBarTitleBinding((TextView) rootView, booklibraryuiActionBarTitle);
  }
}
