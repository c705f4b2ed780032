/*
 * Wraps the launch overlay layout, whose only referenced view is its LinearLayout root. inflate
 * inflates detached, adds the root to the parent when asked, and hands it to bind.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booksappui.R;

public final class LaunchOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LaunchOverlayBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LaunchOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LaunchOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the overlay root itself is returned. A null parent with attachToParent
    // true makes addView throw.
    View root = inflater.inflate(R.layout.launch_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LaunchOverlayBinding bind(@NonNull View rootView) {
    // There are no child lookups that would fail on a null root, so the null check is made
    // explicitly and throws with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout causes a ClassCastException here.
    return new LaunchOverlayBinding((LinearLayout) rootView);
  }
}
