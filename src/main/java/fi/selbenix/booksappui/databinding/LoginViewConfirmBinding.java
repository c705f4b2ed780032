/*
 * Gives typed access to the confirmation-code login screen: a back button, a code button and an
 * editable code field under a FrameLayout root. inflate inflates detached, optionally adds the
 * root to the parent, and calls bind. bind finds the three children by id in order and throws a
 * NullPointerException naming the first missing one, so a returned binding never holds null views.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booksappui.R;

public final class LoginViewConfirmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button codeButton;

  @NonNull
  public final EditText loginViewConfirmCodeField;

  private LoginViewConfirmBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backButton,
      @NonNull Button codeButton, @NonNull EditText loginViewConfirmCodeField) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.codeButton = codeButton;
    this.loginViewConfirmCodeField = loginViewConfirmCodeField;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginViewConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginViewConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the FrameLayout root is returned. Adding it to parent is done separately,
    // and parent must then be non-null.
    View root = inflater.inflate(R.layout.login_view_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginViewConfirmBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so that, after a failed lookup, the message below can name it.
    int id;
    missingId: {
      // The views are checked in order: back button, code button, code field. Only the first
      // missing one is reported.
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.code_button;
      Button codeButton = ViewBindings.findChildViewById(rootView, id);
      if (codeButton == null) {
        break missingId;
      }

      id = R.id.login_view_confirm_code_field;
      EditText loginViewConfirmCodeField = ViewBindings.findChildViewById(rootView, id);
      if (loginViewConfirmCodeField == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. A non-FrameLayout root throws
      // ClassCastException.
      return new LoginViewConfirmBinding((FrameLayout) rootView, backButton, codeButton,
          loginViewConfirmCodeField);
    }
    // The resource name has the form package:id/name, which identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
