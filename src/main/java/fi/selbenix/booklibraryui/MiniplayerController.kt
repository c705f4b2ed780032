/*
 * Drives a miniplayer view from playback state passed to onPlaybackStateChanged, which stores the
 * player and state and then either refreshes the views or hides the bar. While playing,
 * updateProgress reschedules itself on a main-looper handler. NONE, UNKNOWN and stopUpdating clear
 * that handler. Click handlers act on the last stored player, so they do nothing useful until a
 * state has arrived.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import android.view.View
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.DurationFormatter
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener.State
import fi.selbenix.booklibraryui.controllers.ListeningPositionController
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed

class MiniplayerController(private val binding: BooklibraryuiMiniplayerBinding) {
    data class Config(val progressBarPosition: ProgressBarPosition) {
        companion object {
            fun default() = Config(progressBarPosition = ProgressBarPosition.BOTTOM)
        }

        enum class ProgressBarPosition {
            TOP,
            BOTTOM
        }
    }

    /**
     * Replaced on every state change, possibly with null; click handlers and progress reads use
     * whatever was stored last.
     */
    private var audiobookPlayer: AudiobookPlayer? = null
    /**
     * Compared with each incoming state so the play/pause icon is only swapped when the state
     * actually differs.
     */
    private var lastState: State? = null
    private var progressUpdateHandler = AndroidVersionUtils.mainLooperHandler()
    private val showTrackTitle = binding.root.resources?.getBoolean(R.bool.booklibraryui_show_track_title_in_miniplayer) ?: false

    init {
        with (binding) {
            root.setOnClickListener { onDidClickMiniplayer() }
            booklibraryuiMiniplayerPlayPause.setOnClickListener { onDidClickPlayPause() }
            booklibraryuiMiniplayerClose.setOnClickListener { onDidClickClose() }
        }
    }

    /**
     * Looked up on every access, so it is null whenever no book library controller is available,
     * and gateway calls are then skipped.
     */
    private val audioPlayerGateway: AudioPlayerGateway? get() = Provider.bookLibraryController.get()?.let { it.audioPlayerGateway }

    fun applyConfiguration(config: Config) {
        with (binding) {
            // Removed first because a view that still has a parent cannot be added again; index 0
            // makes it the first child, the plain add makes it the last.
            booklibraryuiMiniplayer.removeView(booklibraryuiMiniplayerProgressBarContainer)
            when (config.progressBarPosition) {
                Config.ProgressBarPosition.TOP -> booklibraryuiMiniplayer.addView(booklibraryuiMiniplayerProgressBarContainer, 0)
                Config.ProgressBarPosition.BOTTOM -> booklibraryuiMiniplayer.addView(booklibraryuiMiniplayerProgressBarContainer)
            }
        }
    }

    fun onPlaybackStateChanged(stateContainer: AudioPlayerGateway.StateContainer) {
        this.audiobookPlayer = stateContainer.audiobookPlayer

        val changed = lastState != stateContainer.state
        lastState = stateContainer.state

        when (stateContainer.state) {
            State.PLAYING -> updateViews(stateContainer.state, changed, true)
            State.PAUSED -> updateViews(stateContainer.state, changed, false)
            State.STOPPED -> updateViews(stateContainer.state, changed, false)
            State.NONE -> {
                // Cancel the pending progress refresh before hiding, otherwise it would keep
                // updating a view that is gone.
                progressUpdateHandler.removeCallbacksAndMessages(null)
                hideMiniplayer()
            }
            State.UNKNOWN -> {
                Log.warn { "Unknown state received" }
                progressUpdateHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    fun stopUpdating() {
        progressUpdateHandler.removeCallbacksAndMessages(null)
    }

    private fun onDidClickMiniplayer() {
        Log.debug { "" }
        audiobookPlayer?.guid?.let {
            audioPlayerGateway?.openPlayer(it)
        }
    }

    private fun onDidClickPlayPause() {
        Log.debug { "" }
        val player = audiobookPlayer
        if (player == null) {
            Log.warn { "No audiobook player attached." }
            return
        }

        // A player that can start goes through checkPosition; otherwise the button simply toggles
        // playback.
        if (player.canStartPlaying) {
            checkPosition(player)
        } else {
            player.togglePlay()
        }
    }

    private fun onDidClickClose() {
        Log.debug { "" }
        val player = audiobookPlayer ?: return

        // Pause before closing so playback is not left running once the miniplayers are closed.
        if (player.isPlaying) {
            player.togglePlay()
        }
        audioPlayerGateway?.closeMiniplayers(player)
    }

    private fun hideMiniplayer() {
        binding.root.visibility = View.GONE
    }

    private fun updateViews(state: State, updatePlayButton: Boolean, repeatProgressUpdates: Boolean) {
        // Only PLAYING makes the bar visible; PAUSED and STOPPED keep whatever visibility it
        // already had, so they never reveal a hidden bar.
        binding.root.visibility = if (state == State.PLAYING) View.VISIBLE else binding.root.visibility
        binding.root.bringToFront()
        // With the track-title flag on, the track title is shown, falling back to the album title
        // when it is null.
        binding.booklibraryuiMiniplayerTitle.text = if (showTrackTitle) state.trackTitle ?: state.albumTitle else state.albumTitle

        if (updatePlayButton) {
            if (state == State.PLAYING) {
                binding.booklibraryuiMiniplayerPlayPause.setImageResource(R.drawable.booklibraryui_miniplayer_pause_button)
            } else {
                binding.booklibraryuiMiniplayerPlayPause.setImageResource(R.drawable.booklibraryui_miniplayer_play_button)
            }
        }

        updateProgress(repeatProgressUpdates)
    }

    private fun updateProgress(repeat: Boolean) {
        val totalDurationSansCurrent = audiobookPlayer?.remainingTocEntriesDuration ?: 0
        val positionInCurrent = audiobookPlayer?.positionInCurrentTocEntry ?: 0
        val totalDuration = audiobookPlayer?.totalDuration ?: 0
        val previousEntriesDuration = audiobookPlayer?.previousTocEntriesDuration ?: 0
        // For example, 600 from remainingTocEntriesDuration minus 120 from
        // positionInCurrentTocEntry gives 480 remaining; with no player every read is 0, so 0 is
        // shown.
        val remaining = totalDurationSansCurrent - positionInCurrent

        if (remaining >= 0) {
            binding.booklibraryuiMiniplayerRemaining.text = DurationFormatter.formatSeconds(remaining)
            binding.booklibraryuiMiniplayerRemaining.visibility = View.VISIBLE
            binding.booklibraryuiMiniplayerProgressBar.max = totalDuration
            // Progress counts from the start of the book: 300 from previous entries plus 120 in
            // the current one draws 420 out of totalDuration.
            binding.booklibraryuiMiniplayerProgressBar.progress = previousEntriesDuration + positionInCurrent
            binding.booklibraryuiMiniplayerProgressBar.visibility = View.VISIBLE
        } else {
            binding.booklibraryuiMiniplayerRemaining.visibility = View.GONE
            binding.booklibraryuiMiniplayerProgressBar.visibility = View.INVISIBLE
        }

        // Refresh the progress once a second
        if (repeat) {
            // Dropping any queued refresh first keeps a single chain, so repeated PLAYING states
            // don't stack extra callbacks.
            progressUpdateHandler.removeCallbacksAndMessages(null)
            progressUpdateHandler.postDelayed(1000) {
                updateProgress(repeat)
            }
        }
    }

    private fun checkPosition(audiobookPlayer: AudiobookPlayer) {
        // If the library or an Activity context is missing, playback is toggled directly instead.
        val bookLibrary: BookLibrary = Provider.bookLibrary.get() ?: run {
            audiobookPlayer.togglePlay()
            return
        }
        val activity = binding.root.context as? Activity ?: run {
            audiobookPlayer.togglePlay()
            return
        }
        ListeningPositionController(bookLibrary).play(activity, audiobookPlayer)
    }
}
