/*
 * Gives typed access to the sign-in dialog's views. Both inflate overloads create the layout and
 * pass its root to bind, which looks up all six child views by id and wraps them together with the
 * LinearLayout root. If any one view is missing, bind throws, so a binding never holds a null
 * field.
 */
package fi.belraren.kirjat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.belraren.kirjat.R;

/**
 * Typed handle on sign_in, the view of the sign-in dialog: the two fields, the error text, the
 * busy spinner and the two buttons.
 */
public final class SignInBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView errorDescription;

  @NonNull
  public final ProgressBar signInBusySpinner;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final EditText signInEmail;

  @NonNull
  public final Button signInForgotPasswordButton;

  @NonNull
  public final EditText signInPassword;

  /**
   * Private; only bind creates an instance, and only after all six lookups succeed.
   */
  private SignInBinding(@NonNull LinearLayout rootView, @NonNull TextView errorDescription,
      @NonNull ProgressBar signInBusySpinner, @NonNull Button signInButton,
      @NonNull EditText signInEmail, @NonNull Button signInForgotPasswordButton,
      @NonNull EditText signInPassword) {
    this.rootView = rootView;
    this.errorDescription = errorDescription;
    this.signInBusySpinner = signInBusySpinner;
    this.signInButton = signInButton;
    this.signInEmail = signInEmail;
    this.signInForgotPasswordButton = signInForgotPasswordButton;
    this.signInPassword = signInPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching; the caller adds getRoot() wherever it is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand. attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInBinding bind(@NonNull View rootView) {
    // id holds the most recent lookup, so after a break it names the view that was missing.
    int id;
    // Lookups run in field order; the first miss names its id in the exception.
    missingId: {
      id = R.id.errorDescription;
      // findChildViewById is generic, so its result is cast to TextView at this assignment. A view
      // of another class under this id would throw ClassCastException here rather than break to
      // the error path.
      TextView errorDescription = ViewBindings.findChildViewById(rootView, id);
      if (errorDescription == null) {
        break missingId;
      }

      id = R.id.signInBusySpinner;
      ProgressBar signInBusySpinner = ViewBindings.findChildViewById(rootView, id);
      if (signInBusySpinner == null) {
        break missingId;
      }

      id = R.id.signInButton;
      Button signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.signInEmail;
      EditText signInEmail = ViewBindings.findChildViewById(rootView, id);
      if (signInEmail == null) {
        break missingId;
      }

      id = R.id.signInForgotPasswordButton;
      Button signInForgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (signInForgotPasswordButton == null) {
        break missingId;
      }

      id = R.id.signInPassword;
      EditText signInPassword = ViewBindings.findChildViewById(rootView, id);
      if (signInPassword == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new SignInBinding((LinearLayout) rootView, errorDescription, signInBusySpinner,
          signInButton, signInEmail, signInForgotPasswordButton, signInPassword);
    }
    // For example, if signInEmail is missing but the three views before it exist, the message
    // names signInEmail, and the two views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
