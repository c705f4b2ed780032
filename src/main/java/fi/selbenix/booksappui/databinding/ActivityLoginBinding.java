/*
 * Binds the activity_login layout, whose FrameLayout root holds three included login screens and a
 * progress overlay. bind finds each include by id and wraps it with that screen's own binding
 * class. Nested views are therefore reached through loginViewConfirm, loginViewEmail and
 * loginViewProfileSelection, and the root itself doubles as loginViewContainer. Lookups run in
 * field order and the first missing id ends with an exception. Dropping or renaming one of these
 * ids in the layout breaks bind at runtime.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booksappui.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Nested binding of the included confirm screen, built on the view found under
   * login_view_confirm.
   */
  @NonNull
  public final LoginViewConfirmBinding loginViewConfirm;

  /**
   * This is the same object as the root returned by getRoot.
   */
  @NonNull
  public final FrameLayout loginViewContainer;

  @NonNull
  public final LoginViewEmailBinding loginViewEmail;

  @NonNull
  public final LoginViewProfileSelectionBinding loginViewProfileSelection;

  @NonNull
  public final FrameLayout loginViewProgressBar;

  private ActivityLoginBinding(@NonNull FrameLayout rootView,
      @NonNull LoginViewConfirmBinding loginViewConfirm,
      @NonNull FrameLayout loginViewContainer, @NonNull LoginViewEmailBinding loginViewEmail,
      @NonNull LoginViewProfileSelectionBinding loginViewProfileSelection,
      @NonNull FrameLayout loginViewProgressBar) {
    this.rootView = rootView;
    this.loginViewConfirm = loginViewConfirm;
    this.loginViewContainer = loginViewContainer;
    this.loginViewEmail = loginViewEmail;
    this.loginViewProfileSelection = loginViewProfileSelection;
    this.loginViewProgressBar = loginViewProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.login_view_confirm;
      View loginViewConfirm = ViewBindings.findChildViewById(rootView, id);
      if (loginViewConfirm == null) {
        break missingId;
      }
      // The nested bind checks the included screen's own ids. It can throw before the remaining
      // ids here are checked.
      LoginViewConfirmBinding binding_loginViewConfirm = LoginViewConfirmBinding.bind(loginViewConfirm);

      // findChildViewById searches below the root, not the root itself. The container is the root,
      // so it is taken directly without a lookup.
      FrameLayout loginViewContainer = (FrameLayout) rootView;

      id = R.id.login_view_email;
      View loginViewEmail = ViewBindings.findChildViewById(rootView, id);
      if (loginViewEmail == null) {
        break missingId;
      }
      LoginViewEmailBinding binding_loginViewEmail = LoginViewEmailBinding.bind(loginViewEmail);

      id = R.id.login_view_profile_selection;
      View loginViewProfileSelection = ViewBindings.findChildViewById(rootView, id);
      if (loginViewProfileSelection == null) {
        break missingId;
      }
      LoginViewProfileSelectionBinding binding_loginViewProfileSelection = LoginViewProfileSelectionBinding.bind(loginViewProfileSelection);

      id = R.id.login_view_progress_bar;
      // Unlike the three screens, the progress overlay is kept as a plain FrameLayout with no
      // nested binding.
      FrameLayout loginViewProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loginViewProgressBar == null) {
        break missingId;
      }

      return new ActivityLoginBinding((FrameLayout) rootView, binding_loginViewConfirm,
          loginViewContainer, binding_loginViewEmail, binding_loginViewProfileSelection,
          loginViewProgressBar);
    }
    // id still holds the failed lookup, so the message names, for example, login_view_email when
    // that include is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
