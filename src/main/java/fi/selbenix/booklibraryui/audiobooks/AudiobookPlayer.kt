/*
 * Drives playback of one audiobook through a media browser connection to AudiobookPlayerService
 * and mirrors the service's state back to registered listeners. Preparing is deferred until all of
 * these are true: prepareForPlayback has been requested, the start position is known, the media
 * controller is connected and a toc is present. Whichever of these arrives last triggers
 * prepareForPlaybackIfNeeded. Controller callbacks update the current toc entry and durations and
 * store the playing position. After invalidate, the public operations log an error and do nothing,
 * or throw when hard assertions are enabled.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import fi.selbenix.common.DebugUtils
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.RichieErrorReporting

class AudiobookPlayer(
    private val library: AudiobookLibrary,
    private val context: Context,
    internal val audiobook: Audiobook,
    private val startAt: Position? = null,
    private val metadata: PlaybackMetadata,
) {
    /**
     * Messages logged when an operation is attempted after invalidate and hard assertions are
     * disabled.
     */
    private companion object {
        private const val CanStartPlayingAssert = "Cannot start playing for an invalidated player"
        private const val SetPlaybackSpeedAssert = "Cannot set playback speed for an invalidated player"
        private const val RewindAssert = "Cannot rewind for an invalidated player"
        private const val FastForwardAssert = "Cannot fast forward for an invalidated player"
        private const val TogglePlayAssert = "Cannot toggle play for an invalidated player"
        private const val PrepareForPlaybackAssert = "Cannot prepare for playback for an invalidated player"
        private const val SeekToAssert = "Cannot seek for an invalidated player"
        private const val SelectTocEntryAssert = "Cannot select TocEntry for an invalidated player"
    }

    interface Listener {
        fun onPresentationMetadataReceived(toc: Toc)
        fun onPlaybackStateChanged(state: PlaybackStateCompat?)
        fun onPlayerInvalidated()
        fun onPositionStored(position: Position)
        fun onTocUpdated(toc: Toc)
        fun onMetadataChanged(metadata: MediaMetadataCompat?)
        fun onSleepTimerUpdated(timeRemainingMillis: Long?)
        fun onTocEntry(tocEntry: TocEntry?)
        fun onUserVisibleError(error: AudiobookPlayerError)
        fun onConnectionUpdate(isConnectionAvailable: Boolean, errorReason: PlaybackConnectionMonitor.ErrorReason?)
    }

    val guid: Guid = audiobook.guid
    internal val kind
        get() = audiobook.kind
    /**
     * The three duration fields stay at -1 until updateDurations has both a toc and a current
     * entry.
     */
    var totalDuration = -1
        private set
    var previousTocEntriesDuration = -1
        private set
    var remainingTocEntriesDuration = -1
        private set
    internal var toc: Toc? = null
        private set
    internal var currentTocEntry: TocEntry? = null
        private set
    var currentTocEntryIndex: Int? = null
        private set
    private var mediaController: MediaControllerCompat? = null
    private var playerPrepared = false
    private var playerShouldPrepare = false
    /**
     * Holds the selected playback speed, stored as the speed's ordinal under one key.
     */
    private val preferences = AndroidVersionUtils.legacyPreferences(context)
    private val positionPersister = library.playingPositionPersister
    private val sleepTimerHandler = TimerHandler()
    /**
     * Stores the playing position whenever this receiver's callback fires; registered in init and
     * removed in invalidate.
     */
    private val progressEventReceiver = PlayerProgressAnalyticsEventReceiver(audiobook.guid) {
        storePlayingPosition()
    }
    /**
     * Null until known: set from startAt, set to the beginning for music, or filled in by the
     * persister callback.
     */
    private var startPosition: Position? = null

    private val listeners = mutableSetOf<Listener>()

    // Whether playback starts once the player has been prepared.
    private var playbackShouldStart = true

    internal var invalidated = false
        private set

    /**
     * Field initializers run in declaration order, so mediaBrowser and tocUpdateDisposable further
     * down are created after this block runs.
     */
    init {
        library.addPlayerAnalyticsEventListener(progressEventReceiver)
        val toc = audiobook.generateToc()
        this.toc = toc
        if (startAt != null) {
            startPosition = startAt
        } else {
            if (kind == Kind.MUSIC) {
                startPosition = Position.beginning
            } else {
                // A null stored position falls back to the beginning. The callback only prepares
                // if prepareForPlayback was already requested.
                positionPersister.readStoredPosition(toc.guidString) {
                    startPosition = it ?: Position.beginning
                    if (playerShouldPrepare)
                        prepareForPlaybackIfNeeded()
                }
            }
        }
        listeners { onPresentationMetadataReceived(toc) }
    }

    /**
     * PlaybackStateCompat positions are in milliseconds; dividing by 1000 truncates to whole
     * seconds, e.g. 50999 ms gives 50. With no state, this is 0.
     */
    val positionInCurrentTocEntry get() = ((playbackState?.position ?: 0L) / 1000).toInt()

    val isPlaying
        get() = playbackState?.state == PlaybackStateCompat.STATE_PLAYING

    internal val playbackState get() = mediaController?.playbackState

    internal val mediaMetadata get() = mediaController?.metadata

    private fun savePlaybackSpeed(playbackSpeed: PlaybackSpeed) {
        preferences.editAndApply {
            putInt("RichieAudiobooksPlaybackSpeed", playbackSpeed.ordinal)
        }
    }

    internal var playbackSpeed
        get() = PlaybackSpeedProvider.speeds[preferences.getInt("RichieAudiobooksPlaybackSpeed", PlaybackSpeedProvider.default.ordinal)]
        set(playbackSpeed) {
            // Same guard as the other operations: after invalidate, either throw (hard assertions)
            // or log and return without effect.
            if (invalidated) {
                if (RAssert.hardAssertionsEnabled) {
                    throw AssertionError("Assertion failure!")
                }
                Log.error(SetPlaybackSpeedAssert)
                DebugUtils.printStackTrace(2)
                return
            }
            savePlaybackSpeed(playbackSpeed)
            Bundle().apply {
                // Reads the value back through the getter, so the service receives the float of
                // the speed just saved.
                putFloat("playbackspeedvalue", this@AudiobookPlayer.playbackSpeed.floatValue)
            }.let { mediaController?.transportControls?.sendCustomAction("playbackspeed", it) }
        }

    /**
     * The returned entry replaces currentTocEntry before updateDurations, because that method
     * reads both toc and currentTocEntry.
     */
    private fun tocUpdated(toc: Toc) {
        val oldCurrentTocEntry = findOldEntryFromUpdatedToc(this.toc, toc, currentTocEntry)
        this.toc = toc
        currentTocEntry = oldCurrentTocEntry
        updateDurations()
        listeners { onTocUpdated(toc) }
        // A toc may be the last missing prerequisite for preparing, so this retries.
        prepareForPlaybackIfNeeded()
    }

    fun prepareForPlayback(startPlayback: Boolean) {
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error(PrepareForPlaybackAssert)
            DebugUtils.printStackTrace(2)
            return
        }
        // Only the first request counts; later calls, including ones with a different
        // startPlayback, are ignored until invalidate resets the flag.
        if (playerShouldPrepare)
            return
        playerShouldPrepare = true
        playbackShouldStart = startPlayback
        prepareForPlaybackIfNeeded()
    }

    /**
     * Playback is only stopped if prepareForPlayback was called first. Listeners are notified before being
     * cleared, and the position is stored before mediaController is nulled, because
     * storePlayingPosition needs the controller's playback state.
     */
    fun invalidate(ignorePlayingPosition: Boolean = false) {
        // Repeated calls are no-ops.
        if (invalidated) {
            return
        }
        // Captured before playerShouldPrepare is cleared below, which would otherwise lose it.
        val shouldStopPlayback = playerShouldPrepare
        listeners { onPlayerInvalidated() }
        listeners.clear()
        library.removePlayerAnalyticsEventListener(progressEventReceiver)
        playerShouldPrepare = false
        playerPrepared = false
        invalidated = true
        if (!ignorePlayingPosition) {
            storePlayingPosition()
        }
        if (shouldStopPlayback) {
            mediaController?.transportControls?.stop()
        }
        mediaController?.unregisterCallback(controllerCallback)
        mediaController = null
        mediaBrowser.disconnect()
        // Stops further toc updates from reaching tocUpdated after invalidation.
        tocUpdateDisposable.dispose()
        sleepTimerHandler.cancel()
    }

    fun togglePlay() {
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error(TogglePlayAssert)
            DebugUtils.printStackTrace(2)
            return
        }
        if (playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
            mediaController?.transportControls?.pause()
        } else {
            mediaController?.transportControls?.play()
        }
    }

    val canStartPlaying
        get() = if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error(CanStartPlayingAssert)
            DebugUtils.printStackTrace(2)
            false
        } else {
            // True only for paused or stopped; a missing controller or any other state such as
            // buffering gives false.
            mediaController?.playbackState?.state == PlaybackStateCompat.STATE_PAUSED || mediaController?.playbackState?.state == PlaybackStateCompat.STATE_STOPPED
        }

    fun prepareForPlaybackAtPosition(position: Position, startPlayback: Boolean) {
        // Without a controller or a toc, this returns before playerPrepared is set, so a later
        // prepareForPlaybackIfNeeded can retry.
        val mediaController = this.mediaController ?: return
        val guidString = toc?.guidString ?: return
        playerPrepared = true
        Bundle().apply {
            putString("guid", guidString)
            putInt("tracknumber", position.fileIndex)
            putLong("trackposition", position.positionInFile)
            putBoolean("shouldstartplayback", startPlayback)
            val speed =
                if (kind == Kind.MUSIC) PlaybackSpeedProvider.default.floatValue else playbackSpeed.floatValue
            putFloat("playbackspeedvalue", speed)
            putSerializable("metadata", metadata)
        }.let {
            playbackShouldStart = true
            mediaController.transportControls?.sendCustomAction("startplayback", it)
        }
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        // The controller can only be created once the browser is connected, since it needs the
        // session token.
        override fun onConnected() = onMediaBrowserConnected()
        override fun onConnectionSuspended() {
            Log.error("")
        }

        override fun onConnectionFailed() {
            Log.error("")
        }
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // Stored before notifying, so onPositionStored reaches listeners ahead of
            // onPlaybackStateChanged.
            storePlayingPosition()
            listeners { onPlaybackStateChanged(state) }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // A missing metadata object maps to -1, and then the current entry is left unchanged.
            // An index outside the toc gives a null entry, but the index is still recorded.
            val currentFileIndex = (metadata?.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER) ?: -1).toInt()
            if (currentFileIndex != -1) {
                currentTocEntry = toc?.entries?.getOrNull(currentFileIndex)
                currentTocEntryIndex = currentFileIndex
                listeners { onTocEntry(currentTocEntry) }
            }
            // Runs after the entry change so durations match the new entry, and
            // storePlayingPosition below uses those fresh durations.
            updateDurations()
            listeners { onMetadataChanged(metadata) }
            storePlayingPosition()
        }

        @Suppress("DEPRECATION")
        override fun onSessionEvent(event: String?, extras: Bundle?) {
            val exceptionMessage = extras?.getString("exceptionmessage")
            val exceptionClassName = extras?.getString("exceptionclassname")
            if (event == "drmerror") {
                sendErrorReport(extras, this@AudiobookPlayer, exceptionMessage, exceptionClassName, "Unexpected error from audio player")

                listeners { onUserVisibleError(AudiobookPlayerError.General(exceptionMessage ?: "Unknown error")) }
            } else if (event == "connectionupdate") {
                // Only a null bundle defaults to true. A non-null bundle without the key yields
                // false from getBoolean.
                val isConnectionAvailable = extras?.getBoolean("connectionavailable") ?: true
                var errorReason: PlaybackConnectionMonitor.ErrorReason? = null
                if (!isConnectionAvailable && extras != null) {
                    extras.getString("connectionerrorreason")?.let {
                        try {
                            // An unknown name makes valueOf throw; the warning is logged and the
                            // reason stays null.
                            errorReason = PlaybackConnectionMonitor.ErrorReason.valueOf(it)
                        } catch (e: Throwable) {
                            Log.warn(e)
                        }
                    }
                }

                listeners { onConnectionUpdate(isConnectionAvailable, errorReason) }
            }
        }

        @Suppress("UNCHECKED_CAST")
        private fun sendErrorReport(bundle: Bundle?, audiobookPlayer: AudiobookPlayer, exceptionMessage: String?, exceptionClassName: String?, errorMessage: String) {
            val errorSource = bundle?.getString("errorsource")
            val extraContext = try {
                // From TIRAMISU the typed getSerializable is used; older versions use the
                // deprecated untyped one. A value that is not a HashMap becomes null via the safe
                // cast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle?.getSerializable("extracontext", HashMap::class.java) as? HashMap<String, Any?>
                } else {
                    bundle?.getSerializable("extracontext") as? HashMap<String, Any?>
                }
            } catch (e: Throwable) {
                Log.warn(e)
                null
            }
            val extra = mapOf(
                "Media GUID" to audiobookPlayer.audiobook.guid.toString(),
                "Exception message" to (exceptionMessage ?: "N/A"),
                "Exception class name" to (exceptionClassName ?: "N/A"),
                "Error source" to errorSource
            )
            // With Map plus, extraContext entries override the fixed keys on collision, e.g. an
            // "Error source" key in extraContext replaces errorSource.
            RichieErrorReporting.sendErrorReport(errorMessage, "Extra info", extra + (extraContext ?: emptyMap()))
        }
    }

    internal fun rewind() {
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error(RewindAssert)
            DebugUtils.printStackTrace(2)
            return
        }
        mediaController?.transportControls?.rewind()
    }

    internal fun fastForward() {
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error(FastForwardAssert)
            DebugUtils.printStackTrace(2)
            return
        }
        mediaController?.transportControls?.fastForward()
    }

    internal fun seekTo(position: Long) {
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error(SeekToAssert)
            DebugUtils.printStackTrace(2)
            return
        }
        mediaController?.transportControls?.seekTo(position)
    }

    internal fun selectTocEntry(tocEntry: TocEntry) {
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error(SelectTocEntryAssert)
            DebugUtils.printStackTrace(2)
            return
        }
        // The entry's index is used as the queue item id.
        mediaController?.transportControls?.skipToQueueItem(tocEntry.index.toLong())
    }

    internal fun addListener(listener: Listener) {
        // Listeners are held in a set, so adding the same listener twice registers it once.
        listeners.add(listener)
    }

    internal fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Connecting starts at construction; onConnected then creates the controller through
     * onMediaBrowserConnected.
     */
    private val mediaBrowser = MediaBrowserCompat(
        context,
        ComponentName(context, AudiobookPlayerService::class.java),
        connectionCallback,
        null
    ).apply { connect() }

    private val tocUpdateDisposable = audiobook.tocUpdate.subscribeBy { tocUpdated(it) }

    internal fun setSleepTimer(durationMillis: Long?) {
        // Any running timer is always cancelled first; passing null therefore just clears the
        // timer.
        sleepTimerHandler.cancel()
        if (durationMillis != null) {
            // pause runs when the timer expires; the trailing lambda forwards
            // sleepTimerHandler.timeRemaining to listeners.
            sleepTimerHandler.runAfter(durationMillis, { pause() }) { listeners { onSleepTimerUpdated(sleepTimerHandler.timeRemaining) } }
        }
    }

    private fun pause() {
        // Unlike togglePlay, this never starts playback, so an expiring timer on a paused player
        // does nothing.
        if (playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
            mediaController?.transportControls?.pause()
        }
    }

    private fun onMediaBrowserConnected() {
        mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
            registerCallback(controllerCallback)
        }
        // A connection may be the last missing prerequisite for preparing.
        prepareForPlaybackIfNeeded()
    }

    private fun prepareForPlaybackIfNeeded() {
        // Proceeds only when preparing was requested, has not happened yet and the start position
        // is known; prepareForPlaybackAtPosition adds the controller and toc checks.
        if (!playerShouldPrepare)
            return
        if (playerPrepared)
            return
        startPosition?.let {
            prepareForPlaybackAtPosition(it, playbackShouldStart)
        }
    }

    private fun storePlayingPosition() {
        // Nothing is stored until metadata has reported a track index and a controller state
        // exists.
        val currentTocEntryIndex = currentTocEntryIndex ?: return
        val playbackState = mediaController?.playbackState ?: return

        val position = Position(
            fileIndex = currentTocEntryIndex,
            positionInFile = playbackState.position,
            progress = if (totalDuration > 0) (previousTocEntriesDuration.toDouble() + positionInCurrentTocEntry) / totalDuration else 0.0
        )

        positionPersister.storePosition(guid, position)

        listeners { onPositionStored(position) }
    }

    private fun listeners(block: Listener.() -> Unit) {
        // Iterates a copy so a listener may add or remove listeners, as invalidate's clearing
        // does, without disturbing the loop.
        listeners.toSet().forEach(block)
    }

    private fun updateDurations() {
        val toc = toc ?: return
        val currentTocEntry = currentTocEntry ?: return
        // If the entry is not in the toc, indexOf gives -1, and both previous and remaining
        // durations end up 0.
        val indexOfCurrentTocEntry = toc.indexOf(currentTocEntry)

        var totalDuration = 0
        toc.entries.forEach {
            totalDuration += it.duration
        }
        this.totalDuration = totalDuration

        var previousTocEntriesDuration = 0
        // Example: durations 100, 200, 300 and index 1 give previous 100 (entries before the
        // current one) and remaining 500 (the current entry included).
        if (indexOfCurrentTocEntry > 0 && toc.entries.isNotEmpty()) {
            toc.entries.subList(0, indexOfCurrentTocEntry).forEach {
                previousTocEntriesDuration += it.duration
            }
        }
        this.previousTocEntriesDuration = previousTocEntriesDuration

        var remainingTocEntriesDuration = 0
        if (indexOfCurrentTocEntry >= 0 && toc.entries.isNotEmpty()) {
            toc.entries.subList(indexOfCurrentTocEntry, toc.entries.size).forEach {
                remainingTocEntriesDuration += it.duration
            }
        }
        this.remainingTocEntriesDuration = remainingTocEntriesDuration
    }
}
