/*
 * Gives typed access to the subscription_loyalty_text layout. inflate builds the view tree and
 * hands it to bind, which looks up each required text view by id and throws if any is absent. The
 * root must be a LinearLayout, since bind casts it. A binding only holds view references and sets
 * no text itself.
 */
package fi.selbenix.booksappui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booksappui.R;

/**
 * Holds the three text views of subscription_loyalty_text: title, big text and description.
 */
public final class SubscriptionLoyaltyTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView subscriptionLoyaltyBigText;

  @NonNull
  public final TextView subscriptionLoyaltyDescription;

  @NonNull
  public final TextView subscriptionLoyaltyTitle;

  private SubscriptionLoyaltyTextBinding(@NonNull LinearLayout rootView,
      @NonNull TextView subscriptionLoyaltyBigText,
      @NonNull TextView subscriptionLoyaltyDescription,
      @NonNull TextView subscriptionLoyaltyTitle) {
    this.rootView = rootView;
    this.subscriptionLoyaltyBigText = subscriptionLoyaltyBigText;
    this.subscriptionLoyaltyDescription = subscriptionLoyaltyDescription;
    this.subscriptionLoyaltyTitle = subscriptionLoyaltyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionLoyaltyTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the view gets no layout params from a parent and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionLoyaltyTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand. attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.subscription_loyalty_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding the inflated root means that a layout missing any of the three ids fails here with
    // the exception from bind.
    return bind(root);
  }

  @NonNull
  public static SubscriptionLoyaltyTextBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; the first miss names its id in the exception.
    missingId: {
      id = R.id.subscription_loyalty_big_text;
      TextView subscriptionLoyaltyBigText = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionLoyaltyBigText == null) {
        // Leaving the labeled block skips the constructor call and falls through to building the
        // error message.
        break missingId;
      }

      id = R.id.subscription_loyalty_description;
      TextView subscriptionLoyaltyDescription = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionLoyaltyDescription == null) {
        break missingId;
      }

      id = R.id.subscription_loyalty_title;
      TextView subscriptionLoyaltyTitle = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionLoyaltyTitle == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new SubscriptionLoyaltyTextBinding((LinearLayout) rootView,
          subscriptionLoyaltyBigText, subscriptionLoyaltyDescription, subscriptionLoyaltyTitle);
    }
    // id still holds the id of the failed lookup, so when the big text is found but the
    // description is not, the message names the description view in its full package:type/entry
    // resource form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
