/*
 * Starts an audiobook through MediaSessionHost.listen and then checks the media notification that
 * the playback service shows. It sends a headset pause and the notification's play action through
 * the service's start command, closes the player, and uses the miniplayer. Every step is confirmed
 * through the last playback state recorded from the app's media session, polled with playing so
 * that the main looper's clock advances. The player's ActivityController is kept because the test
 * must take the activity through its lifecycle by hand after closing it.
 */
package fi.belraren.kirjat.jobs

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.session.PlaybackState
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.jobs.MediaSessionHost.playing
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job 21: while an audiobook plays, the playback service shows a media notification; a headset's
 * pause button and the notification's play action reach the service; after the player is closed the
 * miniplayer shows the item and pauses it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [MediaSessionHost.Session::class, MediaSessionHost.Controller::class, MediaSessionHost.Controls::class])
class PlaybackServiceJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    @Test
    fun serviceNotificationMediaButtonsAndMiniplayer() {
        val main = AppTestHost.launchMainActivity().get()
        val root = main.window.decorView
        AppTestHost.waitForContent()
        // The service is needed for its notification and start commands; the controller is needed
        // to destroy the player later.
        val (service, playerController) = MediaSessionHost.listen(main, "Voices of the Town")
        assertTrue(playing { MediaSessionHost.playbackState?.state == PlaybackState.STATE_PLAYING })

        val application = RuntimeEnvironment.getApplication()
        val notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Prefers the notification the service put in the foreground, and falls back to the last
        // one posted through the notification manager.
        val notification = shadowOf(service).lastForegroundNotification ?: shadowOf(notificationManager).allNotifications.last()
        // The title shown is the first track's name, not the book's, and the notification carries
        // three actions.
        assertEquals("Part 1", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(3, notification.actions.size)

        // A headset's pause button reaches the service through its start command.
        service.onStartCommand(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)), 0, 1)
        // The key event reached the service through onStartCommand with start id 1, not through a
        // media controller.
        assertTrue(playing { MediaSessionHost.playbackState?.state == PlaybackState.STATE_PAUSED })
        // The paused notification's middle action plays again.
        val paused = shadowOf(notificationManager).allNotifications.last()
        // Index 1 is the middle of the three actions; savedIntent is the Intent that its
        // PendingIntent wraps, sent with a new start id of 2.
        service.onStartCommand(shadowOf(paused.actions[1].actionIntent).savedIntent, 0, 2)
        assertTrue(playing { MediaSessionHost.playbackState?.state == PlaybackState.STATE_PLAYING })

        // After the close tap, the controller takes the player to destroyed, since the test must
        // run that lifecycle itself.
        playerController.get().findViewById<View>(R.id.audiobooksCloseButton).performClick()
        playerController.pause().stop().destroy()
        val miniplayerTitle = root.findViewById<TextView>(R.id.booklibraryuiMiniplayerTitle)
        // The miniplayer shows the book's title rather than the current track's, and is polled
        // until it is both shown and filled.
        assertTrue(playing { miniplayerTitle.isShown && miniplayerTitle.text.toString() == "Voices of the Town" })
        root.findViewById<View>(R.id.booklibraryuiMiniplayerPlayPause).performClick()
        // The miniplayer's button pauses the playback that the notification action had resumed.
        assertTrue(playing { MediaSessionHost.playbackState?.state == PlaybackState.STATE_PAUSED })
    }
}
