package fi.selbenix.booksappui.notifications

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.booksappui.BooksAppActivity
import fi.selbenix.booksappui.R
import fi.selbenix.common.Log
import fi.selbenix.common.notifications.NotificationAlertDescription
import fi.selbenix.common.notifications.NotificationAlertPresenter

class NotificationProcessor(
    private val context: Context,
    private val presenter: NotificationAlertPresenter,
) {

    fun processMessage(message: RemoteMessage) {
        // One matching key is enough. An empty data map gives false and falls through to the debug
        // log.
        val hasRequiredKey = message.data.keys.any { dataKey ->
            NotificationAlertDescription.dataKeys.contains(dataKey)
        }
        if (hasRequiredKey) {
            NotificationUtils.configureNotificationChannel(context)
            // Every message is presented with the same channel id resource, icon, target activity
            // and the fixed final value 1. The channel is configured on the line above, before the
            // presenter runs.
            presenter.handleNotification(
                message.data,
                R.string.books_notification_channel_id,
                fi.selbenix.booklibraryui.R.drawable.ic_audiobook_notification,
                BooksAppActivity::class.java,
                1,
            )
            return
        }
        Log.debug { "No required keys in the message: ${message.data.keys}" }
    }
}
