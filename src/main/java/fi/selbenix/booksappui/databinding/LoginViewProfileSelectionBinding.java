/*
 * Gives typed access to the profile selection layout: a ScrollView root holding one LinearLayout
 * account container. inflate inflates detached, attaches to the parent on request, and calls bind.
 * bind requires the container and throws a NullPointerException naming its id when it is absent.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booksappui.R;

public final class LoginViewProfileSelectionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout profileSelectionAccountContainer;

  private LoginViewProfileSelectionBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout profileSelectionAccountContainer) {
    this.rootView = rootView;
    this.profileSelectionAccountContainer = profileSelectionAccountContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginViewProfileSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginViewProfileSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The ScrollView root is returned because attach is false here. With attachToParent true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.login_view_profile_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginViewProfileSelectionBinding bind(@NonNull View rootView) {
    // Kept outside the block so the throw below can report which id was looked up.
    int id;
    missingId: {
      id = R.id.profile_selection_account_container;
      LinearLayout profileSelectionAccountContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileSelectionAccountContainer == null) {
        break missingId;
      }

      // A root that is not a ScrollView throws ClassCastException.
      return new LoginViewProfileSelectionBinding((ScrollView) rootView,
          profileSelectionAccountContainer);
    }
    // The missing id is reported as its resource name, in the form package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
