/*
 * Downloads a free audiobook, then plays both of its tracks with the server stopped, pauses, and
 * finally deletes the download. The download's progress is read from the text of the details'
 * secondary button label. Playback is read from the last state that MediaSessionHost recorded from
 * the app's media session, which is why the three shadows in @Config must be installed. The steps
 * depend on order: the server is stopped only after the label shows the download as complete, and
 * the delete runs on the details screen after the player has finished.
 */
package fi.belraren.kirjat.jobs

import android.media.session.PlaybackState
import android.view.View
import android.widget.TextView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.assertShows
import fi.belraren.kirjat.AppTestHost.openDetails
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.belraren.kirjat.jobs.MediaSessionHost.playing
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Job 22: the details' download button downloads a free audiobook's tracks; with the server gone,
 * Listen plays every track from the download; the book actions menu deletes the download.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [MediaSessionHost.Session::class, MediaSessionHost.Controller::class, MediaSessionHost.Controls::class])
class OfflineAudioJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    @Test
    fun downloadPlayOfflineAndDelete() {
        AppTestHost.validateNetwork()
        val main = AppTestHost.launchMainActivity().get()
        val root = main.window.decorView
        // Looks up the label by id with single, so it fails if the hierarchy holds no such view or
        // more than one; its text is the only download status the test reads.
        fun label() = AppTestHost.views(root).single { it.id == R.id.booklibraryuiDetailSecondaryDownloadButtonLabel }
            .let { (it as TextView).text.toString() }
        AppTestHost.waitForContent()

        openDetails(main, "Voices of the Town", "A free audiobook in two short tracks.")
        root.findViewById<View>(R.id.booklibraryuiDetailSecondaryDownloadButton).performClick()
        // Right after the tap the label offers to cancel, which shows that the download has
        // started rather than finished.
        assertEquals(main.getString(R.string.booklibraryui_detail_secondary_cancel_download), label())
        val downloaded = main.getString(R.string.booklibraryui_detail_secondary_download_selected)
        // Allows up to 60 seconds, and on failure the message reports the label text that was last
        // reached.
        assertTrue("download ended at ${label()}", waitUntil(60_000) { label() == downloaded })

        // Offline: both tracks play from the download.
        AppTestHost.stopServer()
        // Goes back from the details to the Featured tab, because listen starts its search there
        // and opens the details again itself.
        main.onBackPressed()
        assertShows(root, "Book of the week")
        // Only the player activity is kept; the playback service returned alongside it is not
        // needed here.
        val player = MediaSessionHost.listen(main, "Voices of the Town").second.get()
        // Each poll of playing advances the main looper by 1 ms, so the player's own thread gets
        // to publish its state.
        assertTrue(playing { MediaSessionHost.playbackState?.state == PlaybackState.STATE_PLAYING })
        MediaSessionHost.chooseTocEntry(player, "Part 2")
        // Both the track title and the playing state are required, so a state left over from Part
        // 1 cannot satisfy the wait.
        assertTrue(playing {
            player.findViewById<TextView>(R.id.audiobooksTrackTitleLabel).text.toString() == "Part 2" &&
                MediaSessionHost.playbackState?.state == PlaybackState.STATE_PLAYING
        })
        // The player is playing at this point, so the play/pause button pauses it.
        player.findViewById<View>(R.id.audiobooksPlayPauseButton).performClick()
        assertTrue(playing { MediaSessionHost.playbackState?.state == PlaybackState.STATE_PAUSED })
        // Finishing the player returns control to the main activity, whose details screen still
        // holds the root views used below.
        player.finish()

        // The book actions menu deletes the download.
        val delete = main.getString(R.string.booklibraryui_book_actions_delete_audiobook)
        // The action bar's right button on the details opens the dialog that offers the delete
        // entry.
        AppTestHost.views(root).single { it.id == R.id.booklibraryui_action_bar_right_button }.performClick()
        assertTrue(waitUntil { AppTestHost.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(delete) })
        AppTestHost.click(ShadowDialog.getLatestDialog().window!!.decorView, delete)
        // The label returns to the not-downloaded text once the delete has gone through.
        assertTrue(waitUntil { label() == main.getString(R.string.booklibraryui_detail_secondary_download_unselected) })
    }
}
