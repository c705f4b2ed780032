/*
 * Drives an audio seek bar and three time labels from media-session playback states. Each
 * playbackStateChanged call cancels any running animation and sets the bar's max and progress in
 * milliseconds. While playing, it starts a linear ValueAnimator that carries the progress to the
 * end of the track over the time left at the playback speed. Animation frames and user drags both
 * go through updateLabels, which caches whole seconds to skip repeated text updates and reports
 * total progress to the TotalProgressListener. A finished drag hands the chosen position to the
 * SeekListener, and the next animation frame during a drag cancels the animator.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.animation.ValueAnimator
import android.support.v4.media.session.PlaybackStateCompat
import android.view.animation.LinearInterpolator
import android.widget.SeekBar
import android.widget.TextView
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.Log

class AudioSeekBarController(
    private val seekBar: SeekBar,
    private val listener: SeekListener,
    private val totalProgressListener: TotalProgressListener,
    private val positionLabel: TextView,
    private val remainingLabel: TextView,
    private val totalRemainingLabel: TextView
) {

    /**
     * True between touch start and stop, so onAnimationUpdate stops the animator instead of
     * fighting the user's drag.
     */
    private var isTracking: Boolean = false
    private var progressAnimator: ValueAnimator? = null

    private var progress = 0
    private var duration = 0
    /**
     * Whole seconds last written to the labels; starting at -1 makes the first updateLabels call
     * differ and write them.
     */
    private var cachedPosition = -1
    private var cachedTotalRemainingDuration = -1
    private var lastState: PlaybackStateCompat? = null

    /**
     * Stored for updateLabels; the previous value is added to the position for total progress, and
     * the remaining value minus the position gives the total time left. Both are -1 until the
     * first state arrives.
     */
    private var previousTocEntriesDuration = -1
    private var remainingTocEntriesDuration = -1

    private val seekBarChangedListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            updateLabels()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            isTracking = true
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // The seek is reported only on release, not for every drag step.
            listener.onSeek(seekBar.progress)
            isTracking = false
        }
    }

    init {
        seekBar.setOnSeekBarChangeListener(seekBarChangedListener)
    }

    fun playbackStateChanged(state: PlaybackStateCompat?, duration: Long?, previousTocEntriesDuration: Int, remainingTocEntriesDuration: Int) {
        // Stops the old animation so two animators never write progress at once.
        progressAnimator?.cancel()
        progressAnimator = null

        progress = (state?.position ?: 0L).toInt()

        this.duration = duration?.toInt() ?: 0
        // A negative position or a duration of 0 or 1 leaves the bar's max and progress as they
        // were.
        if (progress >= 0 && this.duration > 1) {
            // The max goes first, or the progress is clamped to the previous track's max.
            seekBar.max = this.duration
            seekBar.progress = progress
        }

        val playbackState = state?.state
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            seekBar.isEnabled = true

            // Time left until the end of the track at the current playback speed
            val remain = (seekBar.max - progress).toFloat()
            // For example, with max 60000, progress 30000 and speed 2.0, the animation runs 15000
            // ms. A negative result takes the warning branch.
            val durationMs = remain / state!!.playbackSpeed
            Log.verbose { "animation time: $durationMs" }

            if (durationMs >= 0f) {
                progressAnimator = ValueAnimator
                    .ofInt(progress, seekBar.max)
                    .setDuration(durationMs.toLong())
                progressAnimator?.interpolator = LinearInterpolator()
                progressAnimator?.addUpdateListener {
                    onAnimationUpdate(it)
                }
                progressAnimator?.start()
            } else {
                Log.warn { "Duration is negative" }
            }
        } else if (playbackState == PlaybackStateCompat.STATE_ERROR ||
            playbackState == PlaybackStateCompat.STATE_BUFFERING ||
            playbackState == PlaybackStateCompat.STATE_CONNECTING ||
            playbackState == null
        ) {
            // Disabled for error, buffering, connecting or missing state; paused, stopped and
            // other states stay enabled.
            seekBar.isEnabled = false
        } else {
            seekBar.isEnabled = true
        }

        // Stored before updateLabels, which reads these fields.
        this.previousTocEntriesDuration = previousTocEntriesDuration
        this.remainingTocEntriesDuration = remainingTocEntriesDuration
        this.lastState = state
        updateLabels()
    }

    private fun onAnimationUpdate(animation: ValueAnimator?) {
        if (isTracking) {
            animation?.cancel()
            return
        }

        // The animated value is an Int because the animator was built with ofInt.
        val progress = (animation?.animatedValue ?: 0) as Int
        seekBar.progress = progress
        updateLabels()
    }

    private fun updateLabels() {
        // Progress is in milliseconds; integer division gives whole seconds, so 61999 becomes 61.
        val position = seekBar.progress / 1000
        val duration = seekBar.max / 1000

        if (position != cachedPosition) {
            val context = remainingLabel.context
            positionLabel.text = DurationFormatter.formatSeconds(position)

            // A max under 1000 ms yields 0 here and shows the unknown-duration text.
            remainingLabel.text = if (duration > 0) {
                "-" + DurationFormatter.formatSeconds(duration - position)
            } else {
                context.getString(R.string.audiobooks_unknown_duration)
            }

            cachedPosition = position
        }

        val remainingTocEntriesDuration = this.remainingTocEntriesDuration
        // Skipped while the value is still -1 or is 0.
        if (remainingTocEntriesDuration > 0) {
            // Subtracts the track position in seconds, so remaining 3600 at position 600 gives
            // 3000.
            val totalRemainingDuration = remainingTocEntriesDuration - position
            if (totalRemainingDuration != cachedTotalRemainingDuration) {
                val context = totalRemainingLabel.context
                val text = DurationFormatter.formatSeconds(
                    totalRemainingDuration,
                    context.getString(R.string.audiobooksTotalTimeRemainingHoursSeparator),
                    context.getString(R.string.audiobooksTotalTimeRemainingMinutesSeparator),
                    includeSeconds = false
                )

                totalRemainingLabel.text = context.getString(R.string.audiobooksTotalTimeRemaining, text)

                cachedTotalRemainingDuration = totalRemainingDuration
                // The listener fires only when the total remaining value changes, not on every
                // frame.
                totalProgressListener.onUpdate(previousTocEntriesDuration + position, totalRemainingDuration)
            }
        }

        val lastState = this.lastState
        // Re-evaluated on every call, so the label dims as soon as a non-playing state arrives.
        totalRemainingLabel.isEnabled = lastState != null && lastState.state == PlaybackStateCompat.STATE_PLAYING
    }

    interface SeekListener {
        fun onSeek(position: Int)
    }

    interface TotalProgressListener {
        fun onUpdate(totalProgress: Int, totalRemainingDuration: Int)
    }
}
