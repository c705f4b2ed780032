/*
 * Wraps a layout whose root is itself the settings ImageButton, so both the root and the button
 * field hold the same view. inflate inflates detached, attaches on request, and calls bind, which
 * only checks and casts the root.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booksappui.R;

public final class SettingsButtonBinding implements ViewBinding {
  @NonNull
  private final ImageButton rootView;

  @NonNull
  public final ImageButton booklibraryuiSettingsButton;

  private SettingsButtonBinding(@NonNull ImageButton rootView,
      @NonNull ImageButton booklibraryuiSettingsButton) {
    this.rootView = rootView;
    this.booklibraryuiSettingsButton = booklibraryuiSettingsButton;
  }

  @Override
  @NonNull
  public ImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the button itself is returned. With attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.settings_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsButtonBinding bind(@NonNull View rootView) {
    // There is no child lookup to fail on a null root, so null is rejected explicitly with the
    // message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No search by id is made. The root view is the button, and it throws ClassCastException if it
    // is not an ImageButton.
    ImageButton booklibraryuiSettingsButton = (ImageButton) rootView;

    // getRoot() and booklibraryuiSettingsButton return the same instance.
    return new SettingsButtonBinding((ImageButton) rootView, booklibraryuiSettingsButton);
  }
}
