/*
 * Opens the player for a free audiobook through MediaSessionHost.listen, with shadowed media
 * session, controller and controls and native graphics. It then steps through play, pause, seek,
 * rewind, speed, sleep timer and the table of contents. Each step acts on the player's views and
 * checks the effect either in the playback state the shadowed session publishes or in the player's
 * labels. The speed and timer sheets are found as the latest dialog.
 */
package fi.belraren.kirjat.jobs

import android.media.session.PlaybackState
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog
import android.view.View
import android.widget.TextView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.belraren.kirjat.jobs.MediaSessionHost.playing
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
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
        // Only the second member of what listen returns is used; get() yields the player activity
        // whose views the rest of the test drives.
        val player = MediaSessionHost.listen(main, "Voices of the Town").second.get()
        val playerRoot = player.window.decorView
        assertTrue(waitUntil { player.findViewById<TextView>(R.id.audiobooksBookTitleLabel).text.toString() == "Voices of the Town" })

        // What the lock screen shows: the state that the playback service's media session publishes.
        assertTrue(playing { MediaSessionHost.playbackState?.state == PlaybackState.STATE_PLAYING })

        player.findViewById<View>(R.id.audiobooksPlayPauseButton).performClick()
        assertTrue(playing { MediaSessionHost.playbackState?.state == PlaybackState.STATE_PAUSED })

        val seekBar = player.findViewById<SeekBar>(R.id.audiobooksPositionSeekBar)
        // Setting progress in code does not count as a user drag, so onStopTrackingTouch is called
        // by hand, as a released finger would trigger it; the published position should then read
        // 1000.
        seekBar.progress = 1000
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertTrue(playing { MediaSessionHost.playbackState?.position == 1000L })
        player.findViewById<View>(R.id.audiobooksRewindButton).performClick()
        // Rewinding from 1000 is expected to give 0, so the step back is at least 1000 ms and does
        // not go below zero.
        assertTrue(playing { MediaSessionHost.playbackState?.position == 0L })

        player.findViewById<View>(R.id.audiobooksSpeedButton).performClick()
        sheetRow("1.5x").performClick()
        assertEquals("1.5x", player.findViewById<TextView>(R.id.audiobooksSpeedButton).text.toString())

        player.findViewById<View>(R.id.audiobooksSleepTimerIconButton).performClick()
        sheetRow(player.getString(R.string.audiobooksSleepTimerDuration, 15)).performClick()
        // A fifteen-minute timer may already read 14:59 when the label is checked, so the pattern
        // accepts 14 or 15 minutes with any seconds.
        assertTrue(playing { player.findViewById<TextView>(R.id.audiobooksSleepTimerIconButton).text.matches(Regex("1[45]:\\d\\d")) })

        MediaSessionHost.chooseTocEntry(player, "Part 2")
        assertTrue(playing { player.findViewById<TextView>(R.id.audiobooksTrackTitleLabel).text.toString() == "Part 2" })
    }

    /**
     * Finds the row with exactly this text in the latest dialog's window and climbs to the view
     * that takes the tap; first() fails if no row matches.
     */
    private fun sheetRow(text: String): View =
        AppTestHost.views(ShadowDialog.getLatestDialog().window!!.decorView)
            .first { (it as? TextView)?.text?.toString() == text }
            .let(AppTestHost::clickable)
}
