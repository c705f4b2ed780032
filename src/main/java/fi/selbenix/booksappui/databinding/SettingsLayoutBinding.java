/*
 * Wraps an inflated settings_layout tree in a typed handle on its root LinearLayout and settings
 * RecyclerView. Both inflate overloads inflate the layout unattached, attach it by hand if asked,
 * then hand the root to bind, which finds the list by id or throws.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booksappui.R;

/**
 * Typed handle on settings_layout: the settings list under the included library action bar. The
 * include carries no id, so its views are reached with findViewById on the root.
 */
public final class SettingsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView settingsListView;

  private SettingsLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView settingsListView) {
    this.rootView = rootView;
    this.settingsListView = settingsListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root rather than the parent; attaching
    // happens on the next lines instead.
    View root = inflater.inflate(R.layout.settings_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.settings_list_view;
      RecyclerView settingsListView = ViewBindings.findChildViewById(rootView, id);
      if (settingsListView == null) {
        // Leaving the labeled block skips the return and falls through to the error path below.
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new SettingsLayoutBinding((LinearLayout) rootView, settingsListView);
    }
    // id still holds the id that failed, so the message names the missing view by its resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
