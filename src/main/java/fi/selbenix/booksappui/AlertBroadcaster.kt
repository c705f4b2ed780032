/*
 * Lets code without an Activity raise alerts: each method sends a local, in-process broadcast
 * carrying only the matching AlertReceiver action, and a registered AlertReceiver shows the dialog
 * on its activity.
 */
package fi.selbenix.booksappui

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

object AlertBroadcaster {

  fun entitlementsErrorAlert(context: Context) {
    val intent = Intent().apply {
      action = AlertReceiver.ACTION_ENTITLEMENTS_ERROR
    }
    // If no AlertReceiver is registered when this is sent, the broadcast is dropped and no alert
    // appears.
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
  }

  fun bookOpeningEntitlementsErrorAlert(context: Context) {
    val intent = Intent().apply {
      action = AlertReceiver.ACTION_BOOK_OPENING_ENTITLEMENTS_ERROR
    }
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
  }

  fun noAccessErrorAlert(context: Context) {
    val intent = Intent().apply {
      action = AlertReceiver.ACTION_NO_ACCESS_ERROR
    }
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
  }

  fun offlineGracePeriodErrorAlert(context: Context) {
    val intent = Intent().apply {
      action = AlertReceiver.ACTION_OFFLINE_GRACE_PERIOD_ERROR
    }
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
  }
}
