package fi.selbenix.common.notifications

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import fi.selbenix.common.Log

/**
 * Shows a push message as a notification at the given priority; tapping it starts activityClass
 * with the message's item id or URL as extras.
 */
class NotificationAlertPresenter(context: Context) {
    private val context: Context = context.applicationContext ?: context

    fun handleNotification(
        data: Map<String, String>,
        @StringRes channelId: Int,
        @DrawableRes smallIcon: Int,
        activityClass: Class<out Activity>,
        priority: Int,
    ) {
        // Each notification has its own id and, as the request code, its own tap target.
        val notificationId = data.hashCode()
        val description = NotificationAlertDescription.fromData(data)
        val intent = Intent(context, activityClass).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            description.publisherItemId?.let { putExtra(NotificationAlertDescription.KEY_PUBLISHER_ITEM_ID, it) }
            description.externalBrowserUrl?.let { putExtra(NotificationAlertDescription.KEY_EXTERNAL_BROWSER_URL, it) }
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, context.getString(channelId))
            .setSmallIcon(smallIcon)
            .setContentTitle(description.title)
            .setContentText(description.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(description.body))
            .setContentIntent(pendingIntent)
            .setPriority(priority)
            .setAutoCancel(true)
            .build()
        try {
            NotificationManagerCompat.from(context).notify(notificationId, notification)
        } catch (e: SecurityException) {
            // Notifications are not permitted.
            Log.warn(e)
        }
    }
}
