/*
 * Gives typed access to the legal information screen's views. Both inflate overloads create the
 * layout and pass its root to bind, which finds the text view by id and wraps it together with the
 * root. bind can also be called directly on a tree that was inflated elsewhere, and it throws if
 * the view is absent.
 */
package fi.belraren.kirjat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.belraren.kirjat.R;

/**
 * Holds the text view of activity_legal_information inside its ScrollView root.
 */
public final class ActivityLegalInformationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView legalInformationTextView;

  /**
   * Private, so every instance comes from bind after its lookup has succeeded.
   */
  private ActivityLegalInformationBinding(@NonNull ScrollView rootView,
      @NonNull TextView legalInformationTextView) {
    this.rootView = rootView;
    this.legalInformationTextView = legalInformationTextView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLegalInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent from which to build the root's layout params
    // given in the layout file.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLegalInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand. attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_legal_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLegalInformationBinding bind(@NonNull View rootView) {
    int id;
    // A miss breaks out of this block to the error path below, and id still holds the id that was
    // looked up.
    missingId: {
      id = R.id.legalInformationTextView;
      TextView legalInformationTextView = ViewBindings.findChildViewById(rootView, id);
      if (legalInformationTextView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView.
      return new ActivityLegalInformationBinding((ScrollView) rootView, legalInformationTextView);
    }
    // getResourceName gives the full package:type/entry name, so the message names the view that
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
