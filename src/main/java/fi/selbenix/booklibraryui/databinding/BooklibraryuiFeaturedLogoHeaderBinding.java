package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

/**
 * Holds the root and the views with an id of the booklibraryui_featured_logo_header layout. bind
 * fails with an exception naming the first required id it cannot find.
 */
public final class BooklibraryuiFeaturedLogoHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton booklibraryuiSettingsButton;

  private BooklibraryuiFeaturedLogoHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton booklibraryuiSettingsButton) {
    this.rootView = rootView;
    this.booklibraryuiSettingsButton = booklibraryuiSettingsButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiFeaturedLogoHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFeaturedLogoHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that parent only supplies the layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_featured_logo_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiFeaturedLogoHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id of the first missing view for the
    // message below.
    missingId: {
      id = R.id.booklibraryuiSettingsButton;
      ImageButton booklibraryuiSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiSettingsButton == null) {
        break missingId;
      }

      return new BooklibraryuiFeaturedLogoHeaderBinding((FrameLayout) rootView,
          booklibraryuiSettingsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
