/*
 * Runs the player screen for an audiobook or music item chosen by the "guid" string extra, and
 * builds its controls from the player's table of contents. onCreate resolves the binding, guid,
 * audiobook, start position (saved state first, then intent) and metadata, gets an AudiobookPlayer
 * from the library and registers audiobookPlayerListener. From then on, player callbacks drive all
 * UI updates: buttons, seek bar, TOC, cover, sleep timer, errors and the connection warning. Any
 * failure during startup sets isInvalidStartState and finishes, and onResume and onDestroy check
 * that flag before touching the player. Positions reported by the player are written to the saved
 * state, so a recreated activity resumes there without starting playback by itself.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.adapters.AudiobookPlayerActivityOverrideAdapter
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.disposables.CompositeDisposable
import java.io.File

/**
 * Implements SeekListener so that the AudioSeekBarController created in setupUi can report user
 * seeks back through onSeek.
 */
class AudiobookPlayerActivity : AppCompatActivity(), AudioSeekBarController.SeekListener {

    /**
     * Assigned only when the override adapter factory returns a binding; otherwise the activity
     * finishes before any UI code runs.
     */
    private lateinit var binding: AudiobookPlayerActivityOverrideAdapter
    /**
     * Holds the cover image and color subscriptions made in setupUi and setCoverImages; all are
     * disposed together in onDestroy.
     */
    private val disposeBag = CompositeDisposable()
    private val coverImageStore = Provider.coverImageStore
    /**
     * These helpers stay null until setupUi runs, which needs a Toc, so every listener callback
     * reaches them through safe calls.
     */
    private var tocViewManager: TocViewManager? = null
    private var sleepTimerPresenter: SleepTimerPresenter? = null
    private var speedSelectionPresenter: SpeedSelectionPresenter? = null
    private var audioSeekBarController: AudioSeekBarController? = null
    private var syncedAudioPositionController: SyncedAudioPositionController? = null
    /**
     * True only on a fresh start with no saved position; onResume passes it to prepareForPlayback.
     */
    private var shouldStartPlaybackInOnResume = false
    /**
     * Set by invalidStartStateError; if true, audiobookPlayer may never have been assigned, so
     * reading it would throw.
     */
    private var isInvalidStartState = false
    /**
     * Chooses between INVISIBLE and GONE when hiding views, and which of the two sleep timer
     * buttons is used.
     */
    private var useBooksAppLayout = false
    /**
     * Read from resources on every access rather than cached.
     */
    private val hideTrackTitleIfOnlyTrack
        get() = resources.getBoolean(R.bool.audiobooks_hide_track_title_if_only_track)
    private val hideTocIfOnlyOneTrack
        get() = resources.getBoolean(R.bool.audiobooks_hide_toc_if_only_one_track)
    /**
     * Starts as the restored position, is then overwritten by onPositionStored, and is written out
     * in onSaveInstanceState.
     */
    private var latestStoredPosition: Position? = null
    /**
     * Remembers the cover already shown, so repeated metadata updates for the same file neither
     * reload nor re-blur it.
     */
    private var latestCoverImageFile: File? = null

    private val isPlayingMusic: Boolean get() = audiobookPlayer.kind == Kind.MUSIC

    /**
     * The AudiobookPlayer for the book we are playing.
     */
    private lateinit var audiobookPlayer: AudiobookPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Either the factory or the binding it produces can be null; both cases end in
        // invalidStartStateError.
        val overrideAdapterFactory = Provider.bindingOverrideAdapterFactory.get()
        val binding = overrideAdapterFactory?.audiobookPlayerActivityBinding(layoutInflater)
        if (binding != null) {
            setContentView(binding.root)
            this.binding = binding
        } else {
            // invalidStartStateError returns Unit, so this both finishes the activity and leaves
            // onCreate.
            return invalidStartStateError("Binding is not available")
        }
        useBooksAppLayout = resources.getBoolean(R.bool.audiobooks_use_books_app_layout)

        val guidString = intent.getStringExtra("guid")
            ?: return invalidStartStateError("No guid in intent")

        val guid = Guid.newGuid(guidString)
            ?: return invalidStartStateError("Invalid guid: $guidString")

        val audiobookLibrary = Provider.audiobookLibrary.get()
        val audiobook = audiobookLibrary?.audiobook(guid)
            ?: return invalidStartStateError("Could not get audiobook with guid: $guid")

        // API 33 and later use the typed getParcelable; older versions read an untyped Parcelable
        // and cast it, giving null on a type mismatch.
        var startPosition = savedInstanceState?.let {
            if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable("audio_start_position_key", Position::class.java)
            } else {
                it.getParcelable<Parcelable>("audio_start_position_key") as? Position
            }
        }
        latestStoredPosition = startPosition
        // For example, after a rotation the saved position exists, so this is false and playback
        // is not started again on resume; on a first launch it is true.
        shouldStartPlaybackInOnResume = startPosition == null
        // If we don't have a saved latest position, use the passed in position.
        if (startPosition == null) {
            // Falls back to the intent's position only without a saved one; this may still be
            // null, and the player then picks its own start.
            startPosition = if (Build.VERSION.SDK_INT >= 33) {
                intent.getParcelableExtra("audio_start_position_key", Position::class.java)
            } else {
                intent.getParcelableExtra<Parcelable>("audio_start_position_key") as? Position
            }
        }

        val playbackMetadata = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("metadata", PlaybackMetadata::class.java)
        } else {
            intent.getSerializableExtra("metadata") as? PlaybackMetadata
        }

        // The start position and metadata may both be null here.
        audiobookPlayer = audiobookLibrary.audiobookPlayer(audiobook, startPosition, playbackMetadata)

        // The player is assigned but no listener is added yet, which is why onDestroy skips
        // removeListener when this flag is set.
        if (audiobookPlayer.invalidated) {
            return invalidStartStateError("Player has been invalidated for audiobook with guid: $guid")
        }

        syncedAudioPositionController = audiobookLibrary.syncedAudioPositionController

        // Registered before the toc check: if toc is still null, setupUi runs later from
        // onPresentationMetadataReceived.
        audiobookPlayer.addListener(audiobookPlayerListener)

        val toc = audiobookPlayer.toc
        if (toc != null) {
            setupUi(toc)
            // Pushes the current metadata and state once, so the new UI matches the player without
            // waiting for the next change.
            audiobookPlayerListener.onMetadataChanged(audiobookPlayer.mediaMetadata)
            audiobookPlayerListener.onPlaybackStateChanged(audiobookPlayer.playbackState)
        }
    }

    /**
     * Logs the message, marks the start as invalid and finishes; callers in onCreate return its
     * result to stop further setup.
     */
    private fun invalidStartStateError(message: String) {
        Log.error { message }
        isInvalidStartState = true
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (isInvalidStartState) {
            return
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
        audiobookPlayer.prepareForPlayback(shouldStartPlaybackInOnResume)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is stored until a position is known, so a later recreation then falls back to
        // the intent's position.
        latestStoredPosition?.also { outState.putParcelable("audio_start_position_key", it) }
        super.onSaveInstanceState(outState)
    }

    /**
     * Updates the UI with the audio metadata on the view.
     */
    private val audiobookPlayerListener = object : AudiobookPlayer.Listener {
        // Refers to the outer activity so that the callbacks can reach its nullable helpers.
        val activity = this@AudiobookPlayerActivity

        // Covers the case where the toc was not yet available in onCreate.
        override fun onPresentationMetadataReceived(toc: Toc) {
            setupUi(toc)
        }

        override fun onTocUpdated(toc: Toc) {
            val tocViewManager = activity.tocViewManager
            tocViewManager?.setToc(toc)
        }

        override fun onTocEntry(tocEntry: TocEntry?) {
            activity.tocViewManager?.selectEntry(tocEntry)
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            Log.verbose { "$state" }
            adjustPlaybackButtonStates(state)
            updateSeekBarAndProgressBar()
        }

        // Metadata changes can mean a new TOC entry, so the cover is looked up again for the
        // current entry.
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            Log.debug { "$metadata" }
            // Update all metadata
            updateSeekBarAndProgressBar()
            updateCover()
        }

        override fun onSleepTimerUpdated(timeRemainingMillis: Long?) {
            activity.sleepTimerPresenter?.updateSleepTimer(timeRemainingMillis)
        }

        // The player can no longer be used, so the screen closes.
        override fun onPlayerInvalidated() {
            activity.finish()
        }

        override fun onUserVisibleError(error: AudiobookPlayerError) {
            when (error) {
                is AudiobookPlayerError.General -> {
                    // For example, an exception message "timeout" is appended as a blank line
                    // followed by "(timeout)" after the localized error text.
                    val details = "\n\n(${error.exceptionMessage})"
                    AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.audiobooks_alert_playback_error_title))
                        .setMessage(activity.getString(R.string.audiobooks_alert_playback_error_message) + details)
                        .setPositiveButton(activity.getString(R.string.ok)) { _, _ -> }
                        .create()
                        .show()
                }
            }
        }

        override fun onPositionStored(position: Position) {
            activity.latestStoredPosition = position
        }

        // Called with the monitor's error reason, which may be null; updateConnectionWarning maps
        // each case to a message.
        override fun onConnectionUpdate(
            isConnectionAvailable: Boolean,
            errorReason: PlaybackConnectionMonitor.ErrorReason?
        ) {
            Log.debug { "Connection available: $isConnectionAvailable, reason: $errorReason" }
            updateConnectionWarning(isConnectionAvailable, errorReason)
        }
    }

    override fun onDestroy() {
        if (!isInvalidStartState) {
            // Skipped on an invalid start because the player may be unassigned or was never given
            // this listener.
            audiobookPlayer.removeListener(audiobookPlayerListener)
        }
        tocViewManager?.onDestroy()
        disposeBag.dispose()
        super.onDestroy()
    }

    /**
     * Wires every control to the player; it needs binding and audiobookPlayer to be set, so it
     * runs only after a successful onCreate has begun.
     */
    private fun setupUi(toc: Toc) {
        binding.audiobooksCloseButton.setOnClickListener {
            finish()
        }
        setCoverImages(toc)
        binding.audiobooksAuthorLabel.text = toc.info.author
        binding.audiobooksBookTitleLabel.text = toc.info.title
        // Receives this activity for seeks and totalProgressListener for header updates; later fed
        // by updateSeekBarAndProgressBar.
        audioSeekBarController = AudioSeekBarController(
            binding.audiobooksPositionSeekBar,
            this@AudiobookPlayerActivity,
            totalProgressListener,
            binding.audiobooksSeekBarPositionLabel,
            binding.audiobooksSeekBarRemainingLabel,
            binding.audiobooksSeekBarTotalTimeRemainingLabel,
        )
        if (isPlayingMusic) {
            // For music, hide the play speed button.
            binding.audiobooksSpeedButton.visibility = if (useBooksAppLayout) View.GONE else View.INVISIBLE
        } else {
            binding.audiobooksSpeedButton.visibility = View.VISIBLE
            // set button text
            with(binding.audiobooksSpeedButton) {
                text = audiobookPlayer.playbackSpeed.stringValue
            }
            // The label is read back from the player after assignment, so it shows the speed the
            // player actually holds.
            speedSelectionPresenter = SpeedSelectionPresenter(LayoutInflater.from(this)) { selectedSpeed ->
                audiobookPlayer.playbackSpeed = selectedSpeed
                binding.audiobooksSpeedButton.text = audiobookPlayer.playbackSpeed.stringValue
            }
            binding.audiobooksSpeedButton.setOnClickListener {
                speedSelectionPresenter?.openSpeedSelectionDialog(this)
            }
        }

        tocViewManager = TocViewManager(binding) { tocEntry ->
            Log.debug("Selected TOC entry: $tocEntry")
            audiobookPlayer.selectTocEntry(tocEntry)
        }
        // Uses the player's current toc rather than the parameter, so the newest entries are
        // shown.
        audiobookPlayer.toc?.also { tocViewManager?.setToc(it) }
        // With a single entry and the resource flag set, the drawer button is removed and its
        // click listener is never set.
        if (hideTocIfOnlyOneTrack && toc.entries.size == 1) {
            binding.audiobooksTocButton.visibility = View.GONE
        } else {
            // The toc button opens and closes the toc drawer.
            binding.audiobooksTocButton.visibility = View.VISIBLE
            binding.audiobooksTocButton.setOnClickListener {
                if (tocViewManager?.isDrawerOpen() == true) {
                    tocViewManager?.closeDrawer()
                } else {
                    tocViewManager?.openDrawer(audiobookPlayer.currentTocEntry)
                }
            }
        }
        // When playback can start, checkPosition may hand off to the synced position controller;
        // otherwise it simply toggles play and pause.
        binding.audiobooksPlayPauseButton.setOnClickListener {
            if (audiobookPlayer.canStartPlaying) {
                checkPosition()
            } else {
                audiobookPlayer.togglePlay()
            }
        }
        binding.audiobooksRewindButton.setOnClickListener { audiobookPlayer.rewind() }
        binding.audiobooksForwardButton.setOnClickListener { audiobookPlayer.fastForward() }

        // The books app layout has an icon-only sleep timer button; the other layout uses the text
        // button.
        val sleepTimerButton = if (useBooksAppLayout) {
            binding.audiobooksSleepTimerIconButton
        } else {
            binding.audiobooksSleepTimerButton
        }

        // A null timeLeft cancels the timer; otherwise it is a duration in milliseconds handed to
        // the player.
        sleepTimerPresenter = SleepTimerPresenter(
            LayoutInflater.from(this),
            binding,
            useBooksAppLayout
        ) { timeLeft ->
            if (timeLeft != null) {
                Log.debug { "sleep timer set to $timeLeft milliseconds" }
            } else {
                Log.debug { "sleep timer cancelled" }
            }
            audiobookPlayer.setSleepTimer(timeLeft)
        }.apply {
            updateColors()
        }

        sleepTimerButton.setOnClickListener {
            sleepTimerPresenter?.openSleepTimerDialog(this)
        }

        if (isPlayingMusic) {
            // Music uses different icons for rewind and fast forward than audiobooks do.
            binding.audiobooksRewindButton.setImageResource(R.drawable.audiobooks_rewind_music)
            binding.audiobooksForwardButton.setImageResource(R.drawable.audiobooks_forward_music)
        } else {
            binding.audiobooksRewindButton.setImageResource(R.drawable.audiobooks_rewind)
            binding.audiobooksForwardButton.setImageResource(R.drawable.audiobooks_forward)
        }

        // Re-colors the sleep timer view each time ColorProvider reports new colors, until
        // onDestroy disposes the bag.
        ColorProvider.colorsUpdated
            .subscribeBy {
                sleepTimerPresenter?.updateColors()
            }
            .disposeIn(disposeBag)
    }

    /**
     * Without a cover image store nothing changes; on error the placeholder is shown and the blur
     * layers are hidden.
     */
    private fun setCoverImages(toc: Toc) {
        val coverImageStore = coverImageStore.get() ?: return

        coverImageStore
            .imageFileFromToc(toc, audiobookPlayer.currentTocEntry)
            .subscribeBy(onError = {
                binding.audiobooksCoverImage.setImageResource(R.drawable.audiobooks_missing_cover)

                binding.audiobooksBlurredCover.visibility = View.INVISIBLE
                binding.audiobooksCoverGradient.visibility = View.INVISIBLE
            }, onSuccess = {
                if (latestCoverImageFile != it) {
                    // Blur runs only when the file differs from the last one, which prevents
                    // repeated work on every metadata change.
                    binding.audiobooksCoverImage.setImageURI(Uri.fromFile(it))

                    setBlurredCover(it)

                    latestCoverImageFile = it
                }
            })
            .disposeIn(disposeBag)
    }

    private fun setBlurredCover(coverImageFile: File) {
        // A null bitmap leaves the blur and gradient visibility as it was.
        Blur.blurImage(this, coverImageFile) {
            if (it != null) {
                binding.audiobooksBlurredCover.visibility = View.VISIBLE
                binding.audiobooksCoverGradient.visibility = View.VISIBLE
                binding.audiobooksBlurredCover.setImageBitmap(it)
            }
        }
    }

    private fun adjustPlaybackButtonStates(state: PlaybackStateCompat?) {
        when (state?.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                Log.verbose { "Playing, enabling skip buttons" }
                binding.audiobooksPlayPauseButton.setImageResource(R.drawable.audiobooks_pause)
                binding.audiobooksRewindButton.isEnabled = true
                binding.audiobooksForwardButton.isEnabled = true
            }

            // An error shows the play icon so the user can retry, but skipping makes no sense
            // without working playback.
            PlaybackStateCompat.STATE_ERROR -> {
                Log.verbose { "Error, disabling skip buttons but enabling play" }
                binding.audiobooksPlayPauseButton.setImageResource(R.drawable.audiobooks_play_arrow)
                binding.audiobooksRewindButton.isEnabled = false
                binding.audiobooksForwardButton.isEnabled = false
            }

            // While connecting, buffering, or with no state, the play icon is left unchanged and
            // only skipping is disabled.
            PlaybackStateCompat.STATE_CONNECTING,
            PlaybackStateCompat.STATE_BUFFERING,
            null -> {
                Log.verbose { "Disabling skip buttons, let the play button be what it is: state ${state?.state}" }
                binding.audiobooksRewindButton.isEnabled = false
                binding.audiobooksForwardButton.isEnabled = false
            }

            else -> {
                // Covers paused, stopped and any other state: the play icon is shown and skipping
                // is allowed.
                Log.verbose { "Enabling skip buttons: state ${state.state}" }
                binding.audiobooksPlayPauseButton.setImageResource(R.drawable.audiobooks_play_arrow)
                binding.audiobooksRewindButton.isEnabled = true
                binding.audiobooksForwardButton.isEnabled = true
            }
        }
    }

    /**
     * Called on playback state changes and metadata changes.
     */
    private fun updateSeekBarAndProgressBar() {
        val playbackState = audiobookPlayer.playbackState
        val metadata = audiobookPlayer.mediaMetadata
        // Without metadata the duration is taken as 0.
        val duration = metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L

        // The durations of previous and remaining entries let the controller work out total book
        // progress as well as track progress.
        audioSeekBarController?.playbackStateChanged(
            playbackState,
            duration,
            audiobookPlayer.previousTocEntriesDuration,
            audiobookPlayer.remainingTocEntriesDuration
        )
        val currentTocEntry = audiobookPlayer.currentTocEntry
        // Indicate progress in the TOC.
        tocViewManager?.updateProgress(playbackState, currentTocEntry)

        // With a single track whose title equals the book title, the track title label adds nothing
        // and may be hidden.
        val singleTrack = audiobookPlayer.toc?.entries?.size == 1
        // This is also true when both titles are null.
        val titlesAreIdentical = currentTocEntry?.title == audiobookPlayer.toc?.info?.title
        // The label is hidden only if all three conditions hold; otherwise the label text comes
        // from the current entry.
        if (singleTrack && titlesAreIdentical && hideTrackTitleIfOnlyTrack) {
            hideTrackTitle()
        }
        else {
            // For music, entry index 2 titled "Intro" is formatted with number 3; a missing or
            // blank title, or a null index, ends the chain with null and hides the label.
            currentTocEntry?.title?.ifNotNullOrBlank()?.let { trackTitle ->
                currentTocEntry?.index?.also { index ->
                    binding.audiobooksTrackTitleLabel.text = if (audiobookPlayer.kind == Kind.MUSIC)
                        resources.getString(R.string.audiobooksTrackTitle, index + 1, trackTitle)
                    else
                        trackTitle
                    binding.audiobooksTrackTitleLabel.visibility = View.VISIBLE
                }
            } ?: hideTrackTitle()
        }
    }

    private fun hideTrackTitle() {
        // INVISIBLE keeps the label's space in the books app layout; GONE collapses it otherwise.
        binding.audiobooksTrackTitleLabel.visibility = if (useBooksAppLayout) View.INVISIBLE else View.GONE
    }

    /**
     * Forwards whole-book progress from the seek bar controller to the TOC drawer header.
     */
    private val totalProgressListener = object : AudioSeekBarController.TotalProgressListener {
        override fun onUpdate(totalProgress: Int, totalRemainingDuration: Int) {
            tocViewManager?.updateProgressHeader(totalProgress, totalRemainingDuration)
        }
    }

    override fun onSeek(position: Int) {
        // The seek bar reports an Int, which is widened to the player's Long position.
        audiobookPlayer.seekTo(position.toLong())
    }

    private fun checkPosition() {
        // Let the synced position controller start playback when there is one
        if (syncedAudioPositionController != null) {
            // The controller gets the activity and player and decides how to start playback.
            syncedAudioPositionController?.play(this, audiobookPlayer)
        } else {
            audiobookPlayer.togglePlay()
        }
    }

    private fun updateConnectionWarning(
        isConnectionAvailable: Boolean,
        errorReason: PlaybackConnectionMonitor.ErrorReason?
    ) {
        // The label text is set only when the warning is shown; GONE hides it otherwise.
        binding.audiobooksNoConnectionContainer.visibility = if (isConnectionAvailable) {
            View.GONE
        } else {
            binding.audiobooksNoConnectionLabel.text =
                when (errorReason) {
                    PlaybackConnectionMonitor.ErrorReason.NO_NETWORK -> getString(R.string.audiobooksNoConnection)
                    // Only NO_NETWORK has its own message; a network error, NONE and null share
                    // the generic one.
                    PlaybackConnectionMonitor.ErrorReason.NETWORK_ERROR,
                    PlaybackConnectionMonitor.ErrorReason.NONE -> getString(R.string.audiobooksNetworkError)
                    null -> getString(R.string.audiobooksNetworkError)
                }
            View.VISIBLE
        }
    }

    private fun updateCover() {
        // No toc means the cover cannot be looked up yet, so this does nothing.
        val toc = audiobookPlayer.toc ?: return
        setCoverImages(toc)
    }
}
