/*
 * Reads the audiobook notification channel id from resources and creates that channel only when
 * the notification manager does not already have it.
 */
package fi.selbenix.booklibraryui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import fi.selbenix.common.Log

object NotificationUtils {
    fun audiobookPlayerNotificationChannelId(context: Context): String {
        return context.getString(R.string.audiobooks_notification_channel_id)
    }

    fun configureNotificationChannel(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = audiobookPlayerNotificationChannelId(context)

        // A failing lookup is logged and treated as a missing channel, so creation is still
        // attempted.
        val notificationChannel: NotificationChannel? = runCatching {
            notificationManager.getNotificationChannel(channelId)
        }.onFailure { Log.warn(it) }.getOrNull()
        if (notificationChannel != null) {
            return
        }

        val name = context.getString(R.string.audiobooksNotificationChannel)

        // Low importance shows the player's notifications without sound.
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(channelId, name, importance)
        notificationManager.createNotificationChannel(channel)

        notificationManager.getNotificationChannel(channelId)
    }
}
