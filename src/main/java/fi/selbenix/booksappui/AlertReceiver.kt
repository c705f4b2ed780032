package fi.selbenix.booksappui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Handles alert scheduling

 * Whenever something happens that should trigger an alert, send a broadcast
 * with a specific action, within the com.suomalainen.android.AlertPresenter prefix.

 * When an activity that may hold the alerts is started, instantiate AlertReceiver
 * with the current foreground activity. When the activity is destroyed, call onDestroy
 * on AlertReceiver.
 */

class AlertReceiver(private val activity: Activity) {
    /**
     * Dialogs open on the activity given at construction, not on the broadcast's context. Unknown
     * or null actions are ignored.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ACTION_ENTITLEMENTS_ERROR -> Alerts.entitlementsErrorAlert(activity)
                ACTION_BOOK_OPENING_ENTITLEMENTS_ERROR -> Alerts.bookOpeningEntitlementsErrorAlert(activity)
                ACTION_NO_ACCESS_ERROR -> Alerts.noAccessErrorAlert(activity)
                ACTION_OFFLINE_GRACE_PERIOD_ERROR -> Alerts.offlineGracePeriodErrorAlert(activity)
            }
        }
    }

    /**
     * Every action handled in onReceive must also be added here, or its branch never runs.
     */
    init {
        val intentFilter = IntentFilter(ACTION_ENTITLEMENTS_ERROR)
        intentFilter.addAction(ACTION_BOOK_OPENING_ENTITLEMENTS_ERROR)
        intentFilter.addAction(ACTION_NO_ACCESS_ERROR)
        intentFilter.addAction(ACTION_OFFLINE_GRACE_PERIOD_ERROR)
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Call this when the activity is destroyed. Otherwise the manager keeps the receiver, and
     * through it the activity, and would show dialogs on a dead activity.
     */
    fun onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver)
    }

    companion object {
        /**
         * Senders and the filter share these constants, so changing the prefix renames all four
         * actions together.
         */
        private const val PREFIX = "com.suomalainen.android.AlertPresenter"

        const val ACTION_ENTITLEMENTS_ERROR = "$PREFIX.entitlementsError"

        const val ACTION_BOOK_OPENING_ENTITLEMENTS_ERROR = "$PREFIX.bookOpeningEntitlementsError"

        const val ACTION_NO_ACCESS_ERROR = "$PREFIX.noAccessError"

        const val ACTION_OFFLINE_GRACE_PERIOD_ERROR = "$PREFIX.offlineGracePeriodError"
    }
}
