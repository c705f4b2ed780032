package fi.belraren.kirjat.jobs

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.media.session.PlaybackState
import android.widget.ListView
import android.widget.SeekBar
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.media.MediaBrowserServiceCompat
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerActivity
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerService
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job 20: Listen on a free MP3 audiobook's details opens the player, which plays the server's audio
 * through the playback service; pause, seek, skip, speed, sleep timer and the table of contents work.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [MediaSessionHost.Session::class, MediaSessionHost.Controller::class, MediaSessionHost.Controls::class])
class AudiobookPlayerJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    @Test
    fun listenPlaysAndControlsTheAudiobook() {
        val main = AppTestHost.launchMainActivity().get()
        val root = main.window.decorView
        AppTestHost.waitForContent()
        // The Featured tab's Audiobooks list lies below the first screen: scroll down to it.
        val featured = AppTestHost.views(root).filterIsInstance<RecyclerView>().first { (it.adapter?.itemCount ?: 0) > 2 }
        assertTrue(waitUntil {
            featured.scrollBy(0, 200)
            AppTestHost.texts(root).contains("Voices of the Town")
        })
        AppTestHost.views(root).first { (it as? TextView)?.text?.toString() == "Voices of the Town" }
            .let { cover -> generateSequence(cover) { it.parent as? View }.first { it.hasOnClickListeners() } }
            .performClick()

        // Android binds the player's MediaBrowser to the playback service.
        val application = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(AudiobookPlayerService::class.java).create().get()
        shadowOf(application).setComponentNameAndServiceForBindService(
            ComponentName(application, AudiobookPlayerService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)),
        )

        assertTrue(waitUntil { root.findViewById<View>(R.id.bookDetailsListenButton)?.let { it.isShown && it.hasOnClickListeners() } == true })
        root.findViewById<View>(R.id.bookDetailsListenButton).performClick()
        var started: Intent? = null
        assertTrue(waitUntil(30_000) {
            started = started ?: shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == AudiobookPlayerActivity::class.java.name }
            started != null
        })
        // The player's position animation spans a whole track: let its frames follow the host's clock
        // (Robolectric otherwise runs vsync, and the clock with it, until the animation ends).
        ShadowChoreographer.setPaused(true)
        val player = Robolectric.buildActivity(AudiobookPlayerActivity::class.java, started).setup().get()
        val playerRoot = player.window.decorView
        assertTrue(waitUntil { player.findViewById<TextView>(R.id.audiobooksBookTitleLabel).text.toString() == "Voices of the Town" })

        // What the lock screen shows: the state that the playback service's media session publishes.
        assertTrue(playing { MediaSessionHost.playbackState?.state == PlaybackState.STATE_PLAYING })

        player.findViewById<View>(R.id.audiobooksPlayPauseButton).performClick()
        assertTrue(playing { MediaSessionHost.playbackState?.state == PlaybackState.STATE_PAUSED })

        val seekBar = player.findViewById<SeekBar>(R.id.audiobooksPositionSeekBar)
        seekBar.progress = 1000
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertTrue(playing { MediaSessionHost.playbackState?.position == 1000L })
        player.findViewById<View>(R.id.audiobooksRewindButton).performClick()
        assertTrue(playing { MediaSessionHost.playbackState?.position == 0L })

        player.findViewById<View>(R.id.audiobooksSpeedButton).performClick()
        sheetRow("1.5x").performClick()
        assertEquals("1.5x", player.findViewById<TextView>(R.id.audiobooksSpeedButton).text.toString())

        player.findViewById<View>(R.id.audiobooksSleepTimerIconButton).performClick()
        sheetRow(player.getString(R.string.audiobooksSleepTimerDuration, 15)).performClick()
        assertTrue(playing { player.findViewById<TextView>(R.id.audiobooksSleepTimerIconButton).text.matches(Regex("1[45]:\\d\\d")) })

        player.findViewById<View>(R.id.audiobooksTocButton).performClick()
        val toc = player.findViewById<ListView>(R.id.audiobooksTocView)
        val entry = (0 until toc.adapter.count).first { AppTestHost.texts(toc.adapter.getView(it, null, toc)).contains("Part 2") }
        toc.performItemClick(toc.adapter.getView(entry, null, toc), entry, toc.adapter.getItemId(entry))
        assertTrue(playing { player.findViewById<TextView>(R.id.audiobooksTrackTitleLabel).text.toString() == "Part 2" })
    }

    /** Lets the host's clock run, so that the player's own thread moves on, until [condition] holds. */
    private fun playing(condition: () -> Boolean) = waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        condition()
    }

    private fun sheetRow(text: String): View =
        AppTestHost.views(ShadowDialog.getLatestDialog().window!!.decorView)
            .first { (it as? TextView)?.text?.toString() == text }
            .let { label -> generateSequence(label) { it.parent as? View }.first { it.hasOnClickListeners() } }
}
