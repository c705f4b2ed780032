/*
 * Gives typed access to the app version layout: a FrameLayout root holding one TextView for the
 * version text. inflate inflates detached, adds the root to the parent on request, and calls bind.
 * bind fails with a NullPointerException naming the id if the TextView is absent.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booksappui.R;

public final class SettingsAppVersionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView settingsAppVersion;

  private SettingsAppVersionBinding(@NonNull FrameLayout rootView,
      @NonNull TextView settingsAppVersion) {
    this.rootView = rootView;
    this.settingsAppVersion = settingsAppVersion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsAppVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsAppVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the FrameLayout root is returned. With attachToParent true, a null
    // parent makes addView throw.
    View root = inflater.inflate(R.layout.settings_app_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsAppVersionBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so that, on failure, the message below can name it.
    int id;
    missingId: {
      id = R.id.settings_app_version;
      TextView settingsAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (settingsAppVersion == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException.
      return new SettingsAppVersionBinding((FrameLayout) rootView, settingsAppVersion);
    }
    // The exception names the missing view by its package:id/name resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
