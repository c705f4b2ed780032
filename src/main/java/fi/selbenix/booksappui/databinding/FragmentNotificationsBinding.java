/*
 * Gives typed access to the notifications screen's views: a custom action bar wrapped in its own
 * binding, a notice shown when notifications are disabled, a topic switch and two title texts.
 * inflate always inflates detached, adds the root to the parent only when asked, and then passes
 * it to bind. bind looks up each required child by id in a fixed order. It throws as soon as one
 * is missing, so a returned binding has every field set.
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

import com.google.android.material.switchmaterial.SwitchMaterial;

import fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBinding;
import fi.selbenix.booksappui.R;

public final class FragmentNotificationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final TextView notificationSettingsNotificationsDisabled;

  @NonNull
  public final SwitchMaterial notificationSettingsTopicEnabled;

  @NonNull
  public final TextView notificationSettingsTopicTitle;

  @NonNull
  public final TextView notificationSettingsTopicsTitle;

  private FragmentNotificationsBinding(@NonNull LinearLayout rootView,
      @NonNull BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      @NonNull TextView notificationSettingsNotificationsDisabled,
      @NonNull SwitchMaterial notificationSettingsTopicEnabled,
      @NonNull TextView notificationSettingsTopicTitle,
      @NonNull TextView notificationSettingsTopicsTitle) {
    this.rootView = rootView;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.notificationSettingsNotificationsDisabled = notificationSettingsNotificationsDisabled;
    this.notificationSettingsTopicEnabled = notificationSettingsTopicEnabled;
    this.notificationSettingsTopicTitle = notificationSettingsTopicTitle;
    this.notificationSettingsTopicsTitle = notificationSettingsTopicsTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root rather than the parent,
    // which bind needs. When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationsBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up. When a lookup fails, the break leaves it naming the
    // missing view for the error message.
    int id;
    // A break out of this labelled block skips the return and goes straight to the exception
    // below.
    missingId: {
      id = R.id.booklibrary_custom_action_bar;
      View booklibraryCustomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryCustomActionBar == null) {
        break missingId;
      }
      // The action bar view is bound through its own binding class, which checks that layout's
      // required children.
      BooklibraryuiCustomActionBarBinding binding_booklibraryCustomActionBar = BooklibraryuiCustomActionBarBinding.bind(booklibraryCustomActionBar);

      id = R.id.notification_settings_notifications_disabled;
      TextView notificationSettingsNotificationsDisabled = ViewBindings.findChildViewById(rootView, id);
      if (notificationSettingsNotificationsDisabled == null) {
        break missingId;
      }

      id = R.id.notification_settings_topic_enabled;
      SwitchMaterial notificationSettingsTopicEnabled = ViewBindings.findChildViewById(rootView, id);
      if (notificationSettingsTopicEnabled == null) {
        break missingId;
      }

      id = R.id.notification_settings_topic_title;
      TextView notificationSettingsTopicTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationSettingsTopicTitle == null) {
        break missingId;
      }

      id = R.id.notification_settings_topics_title;
      TextView notificationSettingsTopicsTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationSettingsTopicsTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. A layout with a different root type would throw
      // ClassCastException.
      return new FragmentNotificationsBinding((LinearLayout) rootView, binding_booklibraryCustomActionBar,
          notificationSettingsNotificationsDisabled, notificationSettingsTopicEnabled,
          notificationSettingsTopicTitle, notificationSettingsTopicsTitle);
    }
    // getResourceName gives the id in the form package:id/name, so the message names the exact
    // view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
