/*
 * Gives typed access to the email step of login: an email button, a dismiss button and an email
 * entry field under a FrameLayout root. inflate inflates detached, attaches to the parent on
 * request, then calls bind. bind checks the three children in a fixed order and throws naming the
 * first missing id, so every field of a returned binding is set.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booksappui.R;

public final class LoginViewEmailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button emailButton;

  @NonNull
  public final Button loginViewDismiss;

  @NonNull
  public final EditText loginViewEmailField;

  private LoginViewEmailBinding(@NonNull FrameLayout rootView, @NonNull Button emailButton,
      @NonNull Button loginViewDismiss, @NonNull EditText loginViewEmailField) {
    this.rootView = rootView;
    this.emailButton = emailButton;
    this.loginViewDismiss = loginViewDismiss;
    this.loginViewEmailField = loginViewEmailField;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginViewEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginViewEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root itself comes back. If attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.login_view_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginViewEmailBinding bind(@NonNull View rootView) {
    // Each lookup first stores its id here, so a failed lookup leaves the id of the missing view
    // for the error.
    int id;
    missingId: {
      // The order checked is the email button, then the dismiss button, then the email field.
      id = R.id.email_button;
      Button emailButton = ViewBindings.findChildViewById(rootView, id);
      if (emailButton == null) {
        break missingId;
      }

      id = R.id.login_view_dismiss;
      Button loginViewDismiss = ViewBindings.findChildViewById(rootView, id);
      if (loginViewDismiss == null) {
        break missingId;
      }

      id = R.id.login_view_email_field;
      EditText loginViewEmailField = ViewBindings.findChildViewById(rootView, id);
      if (loginViewEmailField == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed. A root that is not a FrameLayout throws
      // ClassCastException.
      return new LoginViewEmailBinding((FrameLayout) rootView, emailButton, loginViewDismiss,
          loginViewEmailField);
    }
    // Turns the numeric id into its package:id/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
