/*
 * Makes sure the books notification channel exists before notifications are posted: it looks the
 * channel up by its id resource and creates it with high importance only when the lookup returns
 * null or throws.
 */
package fi.selbenix.booksappui.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import fi.selbenix.booksappui.R
import fi.selbenix.common.Log

public object NotificationUtils {

    public fun configureNotificationChannel(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = context.getString(R.string.books_notification_channel_id)
        // A failed lookup is logged and treated as a missing channel, so creation is still
        // attempted.
        val channel = try {
            notificationManager.getNotificationChannel(channelId)
        } catch (t: Throwable) {
            Log.warn(t)
            null
        }

        if (channel != null)
            return

        // Passed as the channel's user-visible name, not as its description.
        val channelDescription: String = context.getString(R.string.notification_channel_title)
        notificationManager.createNotificationChannel(
            NotificationChannel(
                channelId,
                channelDescription,
                NotificationManager.IMPORTANCE_HIGH,
            )
        )
    }
}
