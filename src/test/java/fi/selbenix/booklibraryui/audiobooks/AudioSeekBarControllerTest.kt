/*
 * Feeds one paused playback state into a fresh AudioSeekBarController and checks that the seek bar
 * and the position label follow it. The listeners do nothing, and the other two labels are not
 * checked.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.support.v4.media.session.PlaybackStateCompat
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AudioSeekBarControllerTest {
    /** The player's first state while paused: a fresh seek bar (max 100) takes the track's length. */
    @Test
    fun firstPausedStateShowsItsPosition() {
        val context = RuntimeEnvironment.getApplication()
        val seekBar = SeekBar(context)
        val positionLabel = TextView(context)
        val controller = AudioSeekBarController(
            seekBar,
            object : AudioSeekBarController.SeekListener { override fun onSeek(position: Int) = Unit },
            object : AudioSeekBarController.TotalProgressListener { override fun onUpdate(totalProgress: Int, totalRemainingDuration: Int) = Unit },
            positionLabel,
            TextView(context),
            TextView(context),
        )
        val paused = PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PAUSED, 65_000, 1f).build()

        // A SeekBar clamps its progress to its maximum, which is 100 here before the call.
        // Progress can read 65_000 only if the controller first raises the maximum to the 120_000
        // length.
        controller.playbackStateChanged(paused, 120_000, 0, 0)

        assertEquals(65_000, seekBar.progress)
        // The label shows whole seconds: 65_000 ms becomes 65.
        assertEquals(DurationFormatter.formatSeconds(65), positionLabel.text.toString())
    }
}
