/*
 * Drives audiobook playback across a table of contents (TOC), building one ExoPlayer per TOC entry
 * and moving between entries when a track ends, when a track is chosen or when the TOC changes.
 * Each preparation installs a fresh SingleSubject as the current player handle. It requests an
 * access token unless the metadata marks the content freely available, gathers the media item, the
 * cache data source factory and the DRM factory, then builds the player and resolves the subject.
 * The public controls for play, pause, seek and speed act on that handle. Player events and errors
 * flow back through the Listener as playback state snapshots, buffering changes, track and book
 * completion, and error reports, and recoverable errors prepare the same entry again at its last
 * position.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context

import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ProgressiveMediaSource

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.feed.AudioFormat
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.extensions.token
import fi.selbenix.common.rx.DownloadError
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.always
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.isCompleted
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.success
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.utils.RichieErrorReporting
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

import java.util.HashMap

/**
 * skipDurationSeconds is fixed at construction and used by both skip methods.
 */
class AudiobookAudioPlayer(private val context: Context, skipDurationSeconds: Int) {
    /**
     * Tags where an error reported through onPermanentPlayerError came from. PLAYER is used for
     * failures raised by a running ExoPlayer in onPlayerError. PLAYER_SETUP is used for failures
     * while obtaining the token, media item or factories, or while building the player, all routed
     * through handlePrepareError.
     */
    enum class ErrorSource {
        PLAYER,
        PLAYER_SETUP
    }

    interface Listener {
        /**
         * extraContext carries diagnostic key/value pairs: the failing data spec for HTTP data
         * source errors at runtime, or URL, status and cause details for setup errors.
         * playbackStateInfo is null for setup errors.
         */
        fun onPermanentPlayerError(
            exception: Throwable,
            playbackStateInfo: PlaybackStateInfo?,
            errorSource: ErrorSource,
            extraContext: HashMap<String, String>? = null
        )

        /**
         * Called by errorCallback just before the same entry is prepared again and seeked back to
         * its last known position.
         */
        fun onDidResetDueToError(e: Exception, lastPlaybackState: PlaybackStateInfo?)

        fun onBookDidComplete()

        /**
         * Receives null when updateToc finds no matching entry while the handle holds no player.
         */
        fun onBookWillComplete(playbackStateInfo: PlaybackStateInfo?)

        fun onTrackWillComplete(playbackStateInfo: PlaybackStateInfo)

        /**
         * Invoked from the always handler of playFromTocEntry's result, after playback of the next
         * entry has been attempted.
         */
        fun onTrackDidComplete(nextTocEntry: TocEntry)

        fun onDidUpdatePlaybackState(playbackStateInfo: PlaybackStateInfo)

        fun onDidStartBuffering()

        fun onDidEndBuffering(isPlaying: Boolean)
    }

    /**
     * Snapshot sent to the listener; position and duration are in milliseconds. state uses the
     * numeric codes chosen in playbackStateInfo plus the error and connecting codes set elsewhere.
     * currentTocEntryIndex is -1 when no entry is selected.
     */
    data class PlaybackStateInfo(
        val currentTocEntryIndex: Int,
        val position: Int,
        val duration: Int,
        val state: Int,
        val speed: Float,
        val guid: Guid?
    )

    /**
     * Decides in prepareTocEntry whether an access token must be requested; when null, a token is
     * requested.
     */
    private var metadata: PlaybackMetadata? = null

    /**
     * Set as soon as preparation of an entry starts, before its player exists, so it can name an
     * entry that is still loading.
     */
    var currentTocEntry: TocEntry? = null
        private set

    /**
     * False while no TOC is loaded or when its entry list is null or empty.
     */
    val isPlayable: Boolean
        get() {
            return toc?.let { !it.entries.isNullOrEmpty() } ?: false
        }

    private var toc: Toc? = null
    /**
     * Position captured when the player failed. play() seeks there after preparing again and then
     * clears it, and prepareTocEntry reuses it as the connecting position when the same entry is
     * prepared again.
     */
    private var playbackPositionOnError: Int? = null
    /**
     * Handle to the current player: a subject that stays pending while preparation runs, then
     * succeeds with the wrapper or errors. Null means no player; it is cleared on errors and on
     * release, and replaced by every prepareTocEntry call.
     */
    private var mediaPlayer: SingleSubject<MediaPlayerWrapper>? = null
    /**
     * Kept so onPlaybackEnded can detach the listener from the finished player before moving on.
     */
    private var playerEventListener: Player.Listener? = null
    /**
     * Last snapshot built by playbackStateInfo; errorCallback uses it to pick the resume position.
     */
    private var lastPlaybackState: PlaybackStateInfo? = null
    /**
     * In milliseconds; for example, 15 seconds gives 15000.
     */
    private val skipDuration = 1000 * skipDurationSeconds
    var listener: Listener? = null
    /**
     * Reset on each preparation so the first buffering start of a new player is reported.
     */
    private var isBuffering: Boolean = false
    /**
     * Remembered even without a player so play() can reapply it after every start, including after
     * a track change.
     */
    private var playbackSpeed: Float = 1.0f

    /**
     * With no handle at all, the result errors with a bare Exception instead of staying pending.
     */
    fun playbackStateInfo(): Single<PlaybackStateInfo> {
        val result = SingleSubject.create<PlaybackStateInfo>()
        mediaPlayer?.success {
            result.onSuccess(playbackStateInfo(it))
        } ?: Log.debug { "Media player not set" }.also {
            result.onError(Exception())
        }
        return result
    }

    /**
     * Returns null both when there is no handle and while the handle is still pending, because
     * getValue only yields a succeeded value.
     */
    fun playbackStateInfoSync(): PlaybackStateInfo? =
        mediaPlayer?.getValue()?.let { playbackStateInfo(it) }

    /**
     * Also caches the result in lastPlaybackState, so every snapshot sent or queried updates the
     * resume point used by errorCallback.
     */
    private fun playbackStateInfo(mediaPlayer: MediaPlayerWrapper): PlaybackStateInfo {
        val currentTocEntryIndex = currentTocEntry?.index ?: -1
        val position = mediaPlayer.currentPosition
        val duration = mediaPlayer.duration
        // Media session playback state codes: 6 buffering, 3 playing, 1 stopped, 2 paused
        val playerState = when {
            isBuffering -> 6
            mediaPlayer.isPlaying -> 3
            mediaPlayer.currentPosition == 0 -> 1
            else -> 2
        }
        // speed is 0 unless the player is playing, so a paused player set to 1.5x reports 0 while
        // a playing one reports 1.5; a missing playbackParams also gives 0.
        return PlaybackStateInfo(
            currentTocEntryIndex,
            position,
            duration,
            playerState,
            (if (mediaPlayer.isPlaying) mediaPlayer.playbackParams?.speed else 0f) ?: 0f,
            currentTocEntry?.guid
        ).also {
            lastPlaybackState = it
        }
    }

    /**
     * Given to each MediaPlayerWrapper. When the wrapper reports an exception, the handle is
     * dropped and the current entry is prepared again. The resume position comes from
     * lastPlaybackState only if that snapshot belongs to the same entry: a snapshot for index 3 at
     * 42000 resumes entry 3 at 42000, while a snapshot for index 2 restarts entry 3 at 0.
     */
    private fun errorCallback(): (exception: Exception) -> Unit = { exception ->
        mediaPlayer = null
        currentTocEntry?.let { tocEntry ->
            val lastPosition = lastPlaybackState
                ?.takeIf {
                    tocEntry.index == it.currentTocEntryIndex
                }
                ?.position
                ?: 0
            listener?.onDidResetDueToError(exception, lastPlaybackState)
            // The seek is chained on the new handle, and the state is sent only after the seek.
            prepareTocEntry(tocEntry).success {
                seekTo(lastPosition.toLong()).success {
                    sendPlaybackStateInfo()
                }
            }
        }
    }

    private fun probableStreamingErrorMessage() = "Probable streaming error, retrying"

    /**
     * A new listener object is created for each ExoPlayer in prepareMediaPlayer; its callbacks
     * read the current handle, not the player that raised the event.
     */
    private fun playerEventListener() = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_BUFFERING -> handleBuffering(
                    isBufferring = true,
                    isPlaying = false
                )
                // On READY, the playing flag comes from the wrapper if the handle already holds
                // one and is otherwise false; a fresh snapshot is sent whether or not buffering
                // changed.
                Player.STATE_READY -> handleBuffering(
                    isBufferring = false,
                    isPlaying = mediaPlayer?.getValue()?.isPlaying ?: false
                ).also {
                    sendPlaybackStateInfo()
                }
                // STATE_ENDED either advances to the next entry or completes the book.
                Player.STATE_ENDED -> onPlaybackEnded()
                Player.STATE_IDLE -> Log.debug { "Player is idle" }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.error(error)
            // Returning here leaves mediaPlayer and playbackPositionOnError untouched, so the
            // current player stays in use.
            if (error.cause is ExoTimeoutException &&
                (error.cause as? ExoTimeoutException)?.timeoutOperation == ExoTimeoutException.TIMEOUT_OPERATION_RELEASE
            ) {
                // Release timeouts are not reported
                return
            }
            // The snapshot is taken before the release; if building it throws, the report goes out
            // without state. The wrapper, if any, is released afterwards whether or not the
            // snapshot succeeded.
            val lastPlaybackState = (mediaPlayer?.getValue())?.let { mediaPlayer ->
                try {
                    playbackStateInfo(mediaPlayer)
                } catch (ex: Throwable) {
                    Log.warn(ex)
                    null
                }
            }?.copy(
                // error state
                state = 7
            ).also {
                mediaPlayer?.getValue()?.release(false)
            }
            // Stored so the next play() prepares the entry again and seeks to this position; a
            // failed snapshot stores null, and playback then starts from 0.
            playbackPositionOnError = lastPlaybackState?.position
            // Clearing the handle makes play() take its re-preparation branch, and makes pause,
            // seek and the skips return errors until a new player exists.
            mediaPlayer = null

            // The cause is reported when present, since ExoPlayer wraps the underlying exception
            // in PlaybackException.
            listener?.onPermanentPlayerError(
                error.cause ?: error,
                lastPlaybackState,
                ErrorSource.PLAYER,
                if (error.cause is HttpDataSource.HttpDataSourceException) {
                    hashMapOf(
                        "Data spec" to
                            (error.cause as HttpDataSource.HttpDataSourceException)
                                .dataSpec
                                .toString()
                    )
                } else {
                    null
                }
            )
        }
    }

    /**
     * Reports only transitions: repeated BUFFERING or READY states leave the flag unchanged and
     * call no listener method.
     */
    private fun handleBuffering(isBufferring: Boolean, isPlaying: Boolean) {
        if (isBufferring) {
            if (!isBuffering) {
                Log.debug { "Buffering start" }
                isBuffering = true
                listener?.onDidStartBuffering()
            }
        } else {
            if (isBuffering) {
                Log.debug { "Buffering end" }
                isBuffering = false
                listener?.onDidEndBuffering(isPlaying)
            }
        }
    }

    /**
     * Each early return leaves the handle and the event listener in place, so nothing changes when
     * no player, TOC or current entry exists.
     */
    private fun onPlaybackEnded() {
        val mediaPlayer = mediaPlayer?.getValue() ?: run {
            Log.error { "No player active." }
            return
        }

        val mediaPlayerWrapper = mediaPlayer.mediaPlayer ?: run {
            Log.error { "No player in wrapper." }
            return
        }
        val toc = toc ?: return
        val currentTocEntry = currentTocEntry ?: return
        val nextTocEntry = toc.nextTocEntry(currentTocEntry)
        val listener = listener

        Log.debug { "Current TOC entry: $currentTocEntry" }
        Log.debug { "Next TOC entry: $nextTocEntry" }
        Log.debug { "Media player duration of current entry (milliseconds): ${mediaPlayerWrapper.duration}" }
        Log.debug { "Expected duration (milliseconds): ${currentTocEntry.duration * 1000}" }
        Log.debug { "Current position (milliseconds): ${mediaPlayerWrapper.currentPosition}" }

        // Detaching the listener before switching stops the finished player's events from reaching
        // callbacks that act on the shared handle.
        playerEventListener?.let {
            mediaPlayerWrapper.removeListener(it)
        }
        playerEventListener = null

        if (nextTocEntry != null) {
            Log.debug { "Playing next entry" }
            // The snapshot is built before playFromTocEntry replaces the handle, so
            // onTrackWillComplete sees the ending track's final position.
            val playbackStateInfo = playbackStateInfo(mediaPlayer)
            listener?.onTrackWillComplete(playbackStateInfo)
            playFromTocEntry(nextTocEntry).always { _, _ ->
                listener?.onTrackDidComplete(nextTocEntry)
            }
        } else {
            Log.debug { "Book completed" }
            val playbackStateInfo = playbackStateInfo(mediaPlayer)
            // The last entry has been reached, so completion handling rewinds to the first entry.
            albumCompleted(listener, toc, playbackStateInfo)
        }
    }

    private fun seekAndPlay(player: AudiobookAudioPlayer, l: Long, it: MediaPlayerWrapper) {
        player.seekTo(l).success {
            player.play().success { player.sendPlaybackStateInfo(it) }
        }
    }

    /**
     * The speed is stored before the player check, so with no handle the call returns an error but
     * the speed still takes effect on the next play().
     */
    fun setPlaybackSpeed(speed: Float): Single<Unit> {
        Log.debug { speed.toString() }
        playbackSpeed = speed
        return mediaPlayer?.let { player ->
            player.success {
                it.playbackParams =
                    PlaybackParameters(
                        speed
                    )
            }.map { }
        } ?: errorSingle()
    }

    /**
     * prepareTocEntry calls this before each new preparation, so the previous player is released
     * and its handle forgotten.
     */
    fun release() {
        Log.debug { "" }
        mediaPlayer?.success {
            it.release()
        }
        mediaPlayer = null
    }

    /**
     * Stores the TOC, speed and metadata for later preparations, then prepares the requested track
     * and seeks to trackPosition in milliseconds. An out-of-range trackNumber prepares nothing and
     * still succeeds, leaving the TOC loaded without a player.
     */
    fun prepareAudiobook(
        toc: Toc,
        trackNumber: Int,
        trackPosition: Long,
        playbackSpeed: Float,
        metadata: PlaybackMetadata
    ): Single<Unit> {
        Log.debug { "" }

        this.toc = toc
        this.playbackSpeed = playbackSpeed
        this.metadata = metadata

        return toc.entries.getOrNull(trackNumber)?.let {
            prepareTocEntry(it).success { seekTo(trackPosition) }.map { }
        } ?: Single.just(Unit)
    }

    /**
     * With a handle, play starts the player once the handle yields it, reapplies the stored speed
     * and returns a snapshot. Without a handle, as after a player error, the current entry is
     * prepared again, seeked to playbackPositionOnError when that is set, and started; with no
     * current entry the call fails.
     */
    fun play(): Single<PlaybackStateInfo> {
        Log.debug { "" }
        return mediaPlayer?.map {
            it.start()
            setPlaybackSpeed(playbackSpeed)
            playbackStateInfo(it)
        } ?: run {
            currentTocEntry?.let { currentTocEntry ->
                prepareTocEntry(currentTocEntry).map {
                    playbackPositionOnError?.let { position ->
                        it.seekTo(position)
                    }
                    // Cleared after one use so a later preparation does not jump back to an old
                    // error position.
                    playbackPositionOnError = null
                    it
                }.map {
                    it.start()
                    setPlaybackSpeed(playbackSpeed)
                    playbackStateInfo(it)
                }
            } ?: run {
                Single.error(Exception("Could not start playback"))
            }
        }
    }

    /**
     * Errors when no TOC is loaded or the index is out of range; otherwise stops the current
     * player and plays the chosen entry from its start.
     */
    fun changeToTrack(index: Int): Single<Unit> {
        Log.debug { "" }
        return toc?.entries?.getOrNull(index)?.let {
            playFromTocEntry(it)
        } ?: errorSingle()
    }

    private fun playFromTocEntry(tocEntry: TocEntry): Single<Unit> {
        Log.debug { tocEntry.toString() }
        stop()

        // play() runs only after preparation succeeds; because the new handle is already set,
        // play() takes its handle branch.
        return prepareTocEntry(tocEntry).flatMap {
            play()
        }.map { }
    }

    fun pause(): Single<Unit> {
        Log.debug { "" }
        // Returns an error when there is no handle.
        return mediaPlayer?.success { it.pause() }?.map { } ?: errorSingle()
    }

    fun stop() {
        Log.debug { "" }
        mediaPlayer?.success { it.stop() }
    }

    /**
     * Moves back by skipDuration from the current position; for example, at 45000 with a 15000
     * skip it seeks to 30000.
     */
    fun skipBackward(): Single<Unit> {
        Log.debug { "" }
        return mediaPlayer?.let {
            it.success { mediaPlayer ->
                seekTo((mediaPlayer.currentPosition - skipDuration).toLong())
            }.map { }
        } ?: errorSingle()
    }

    /**
     * Moves forward by skipDuration; at 45000 with a 15000 skip it seeks to 60000. Fails with a
     * bare Exception when there is no handle.
     */
    fun skipForward(): Single<Unit> {
        Log.debug { "" }
        return mediaPlayer?.let {
            it.success { mediaPlayer ->
                seekTo((mediaPlayer.currentPosition + skipDuration).toLong())
            }.map { }
        }
            ?: Single.error(Exception())
    }

    /**
     * position is in milliseconds and is narrowed to Int for the wrapper's seekTo.
     */
    fun seekTo(position: Long): Single<Unit> {
        Log.debug { "" }
        return mediaPlayer?.let {
            it.success { mediaPlayer ->
                val position = position.toInt()
                mediaPlayer.seekTo(position)
                Log.debug("new position: " + mediaPlayer.currentPosition)
            }.map { }
        }
            ?: errorSingle()
    }

    /**
     * Swaps in a new TOC while keeping playback on the matching entry. The snapshot is taken
     * first, against the old entry, for use if the book turns out to be complete.
     */
    fun updateToc(toc: Toc) {
        Log.debug { "" }
        val playbackStateInfo = mediaPlayer?.getValue()?.let { playbackStateInfo(it) }

        val currentTocEntry = currentTocEntry

        // findOldEntryFromUpdatedToc maps the current entry into the new TOC; a null result is
        // treated as the end of the book.
        val updatedTocEntry =
            findOldEntryFromUpdatedToc(
                this.toc,
                toc,
                currentTocEntry
            )
        this.toc = toc
        this.currentTocEntry = updatedTocEntry

        if (updatedTocEntry == null) {
            albumCompleted(listener, toc, playbackStateInfo)
            return
        }

        // A fresh player is built only when there was no entry before, or when the matching entry
        // switched between offline and streamed availability; otherwise the running player
        // continues under the new TOC.
        if (currentTocEntry == null ||
            currentTocEntry.isAvailableOffline != updatedTocEntry.isAvailableOffline
        ) {
            Log.debug { "Switching content source, updated TOC entry available offline: ${updatedTocEntry.isAvailableOffline}" }
            // The position and playing flag are read from the inner player before prepareTocEntry
            // releases it; any exception falls back to 0 and not playing.
            val currentPosition = mediaPlayer?.getValue()?.mediaPlayer?.let {
                try {
                    it.currentPosition
                } catch (ex: Throwable) {
                    Log.warn(ex)
                    null
                }
            } ?: 0L
            val wasPlayingPrior = mediaPlayer?.getValue()?.mediaPlayer?.let {
                try {
                    it.isPlaying
                } catch (ex: Throwable) {
                    Log.warn(ex)
                    null
                }
            } ?: false
            // After the content source is switched, playback resumes at the old position and
            // restarts only if it was playing before; a snapshot is sent whether the switch
            // succeeded or failed.
            prepareTocEntry(updatedTocEntry)
                .map { seekTo(currentPosition) }
                .flatMap {
                    if (wasPlayingPrior) {
                        play().map { }
                    } else {
                        Single.just(Unit)
                    }
                }
                .subscribe { _, error ->
                    sendPlaybackStateInfo()
                    when (error) {
                        null -> Log.debug { "Switched content source successfully" }
                        else -> Log.warn { "Switching content source failed: $error" }
                    }
                }
                .ignoreDisposable()
        }
    }

    /**
     * Tells the listener that completion is coming, stops, then prepares the first entry so the
     * book is ready to play again. onBookDidComplete follows once that player is prepared, or at
     * once when the TOC has no entries.
     */
    private fun albumCompleted(
        listener: Listener?,
        toc: Toc,
        playbackStateInfo: PlaybackStateInfo?
    ) {
        listener?.onBookWillComplete(playbackStateInfo)
        stop()
        // Eagerly switch back to the beginning of the book.
        toc.entries.firstOrNull()?.let {
            prepareTocEntry(it)
                .success { listener?.onBookDidComplete() }
        } ?: listener?.onBookDidComplete()
    }

    /**
     * A still-pending previous handle is failed with PlayerNotUsable, which handlePrepareError
     * ignores, and then released. The new handle is installed before any asynchronous work, so
     * calls made in the meantime act on it. The method returns that handle, which succeeds once
     * prepareMediaPlayer builds the player.
     */
    private fun prepareTocEntry(tocEntry: TocEntry): Single<MediaPlayerWrapper> {
        Log.debug { tocEntry.toString() }
        RichieErrorReporting.addBreadcrumb("Preparing TOC entry: ${tocEntry.guid}")

        mediaPlayer?.takeIf { !it.isCompleted }
            ?.onError(AudiobooksError.PlayerNotUsable)
        release()
        // The previous entry is kept only to decide whether the connecting state may reuse
        // playbackPositionOnError.
        val currentTocEntry = currentTocEntry
        this.currentTocEntry = tocEntry
        isBuffering = false
        val playerToken = SingleSubject.create<MediaPlayerWrapper>()
        // Every failure of this handle, from the token or media lookup through player building, is
        // reported through handlePrepareError.
        playerToken.subscribeBy(onError = {
            handlePrepareError(it)
        })
        mediaPlayer = playerToken

        // A token is skipped only when the metadata marks the content free. Per-track metadata
        // looks up this entry's GUID, and an entry missing from it needs a token. Full metadata
        // uses a single flag, and any other or null metadata needs a token.
        val requestToken = when (val metadata = metadata) {
            is PlaybackMetadata.PerTrack -> {
                metadata.tracks[tocEntry.guid]?.isFreelyAvailable == true
            }
            is PlaybackMetadata.Full -> {
                metadata.isFreelyAvailable
            }
            else -> {
                false
            }
        }.let { isFreelyAvailable ->
            when (isFreelyAvailable) {
                true -> Single.just(Optional<String>(null))
                false -> Provider.tokenProvider.token(
                    TokenProvider.RequestReason.NoToken(),
                    TokenProvider.TokenRequestTrigger.PROTECTED_AUDIO
                )
            }
        }

        // The token is passed to the media item lookup and also kept in the tuple for the DRM
        // session provider; results are handled on the UI scheduler, where the player is built.
        requestToken
            .flatMap { token ->
                Singles.zipToTuple(
                    Provider.mediaItemProvider.single.flatMap { it.mediaItem(tocEntry.guid, token.value) },
                    Provider.cacheDataSourceFactory.single,
                    Provider.drmSessionManagerFactory.single,
                    Single.just(token)
                )
            }
            .observeOn(UiScheduler.scheduler)
            .subscribeBy(
                onError = {
                    Log.error(it)
                    RichieErrorReporting.addBreadcrumb("Failed to prepare player for TOC entry: ${tocEntry.guid}")
                    if (!playerToken.isCompleted) {
                        playerToken.onError(it)
                    }
                    if (mediaPlayer === playerToken) {
                        // Cleared only if the handle is still this preparation's subject, so a
                        // failure of a superseded preparation cannot remove a newer player.
                        mediaPlayer = null
                    }
                },
                onSuccess = { (mediaItemWrapper, cacheDataSourceFactory, drmSessionManagerFactory, token) ->
                    prepareMediaPlayer(
                        cacheDataSourceFactory,
                        tocEntry,
                        mediaItemWrapper,
                        drmSessionManagerFactory,
                        token.value,
                        playerToken
                    )
                }
            )

        // Sent immediately, before the player exists, so the entry shows as connecting; the
        // position reuses playbackPositionOnError only when the same entry is prepared again. The
        // duration converts TOC seconds to milliseconds, so 120 gives 120000.
        listener?.onDidUpdatePlaybackState(
            PlaybackStateInfo(
                tocEntry.index,
                position = if (tocEntry.isSameEntry(currentTocEntry)) playbackPositionOnError ?: 0 else 0,
                tocEntry.duration * 1000,
                // connecting
                8,
                speed = 0f,
                tocEntry.guid
            )
        )

        return playerToken
    }

    /**
     * Building is skipped if the handle has already completed, for example after a newer
     * preparation failed it with PlayerNotUsable. Otherwise the method builds an ExoPlayer,
     * attaches a fresh event listener, picks a media source by audio format, prepares it and
     * resolves the handle with a wrapper carrying errorCallback.
     */
    private fun prepareMediaPlayer(
        cacheDataSourceFactory: DataSource.Factory,
        tocEntry: TocEntry,
        mediaItemWrapper: MediaItemWrapper,
        drmSessionManagerFactory: DrmSessionManagerFactory,
        token: String?,
        prepareToken: SingleSubject<MediaPlayerWrapper>
    ) {
        if (prepareToken.isCompleted) {
            return
        }
        RichieErrorReporting.addBreadcrumb("Preparing player for TOC entry: ${tocEntry.guid}")
        val player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .setLoadControl(
                loadControl()
            )
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()

        val eventListener = playerEventListener()
        player.addListener(eventListener)
        playerEventListener = eventListener

        try {
            val mediaItem = mediaItemWrapper.mediaItem
            val audioAsset = mediaItemWrapper.audioAsset
            // The when must cover every AudioFormat value, so a new format needs a case here. MP3
            // uses a progressive source. DASH gets a DRM provider only when the asset has DRM,
            // using the media item's scheme, or Widevine when none is set.
            val contentMediaSource: BaseMediaSource = when (audioAsset.audioFormat) {
                AudioFormat.MP3 ->
                    ProgressiveMediaSource.Factory(
                        cacheDataSourceFactory
                    ).createMediaSource(mediaItem)
                AudioFormat.DASH -> {
                    val factory = DashMediaSource.Factory(cacheDataSourceFactory)
                    if (audioAsset.hasDrm) {
                        factory.setDrmSessionManagerProvider(
                            drmSessionManagerFactory.drmSessionManagerProvider(
                                token,
                                audioAsset,
                                mediaItem.localConfiguration?.drmConfiguration?.scheme
                                    ?: C.WIDEVINE_UUID,
                                mediaItemWrapper.localLicense
                            )
                        )
                    }
                    factory.createMediaSource(mediaItem)
                }
            }
            player.addMediaSource(contentMediaSource)
            player.prepare()
            RichieErrorReporting.addBreadcrumb("Prepared player for TOC entry: ${tocEntry.guid}")

            prepareToken.onSuccess(
                MediaPlayerWrapper(player, errorCallback())
            )
        } catch (e: Exception) {
            // On failure, the half-built player is released and the handle is failed unless it has
            // already completed, which routes the error to handlePrepareError.
            RichieErrorReporting.addBreadcrumb("Could not create player for TOC entry: ${tocEntry.guid}")
            player.release()
            prepareToken.takeIf { !it.isCompleted }?.onError(e)
        }
    }

    /**
     * PlayerNotUsable only marks a superseded preparation and is dropped. Other errors reach the
     * listener as PLAYER_SETUP, with diagnostics chosen by error type and no playback state.
     */
    private fun handlePrepareError(error: Throwable) {
        Log.error(error)
        if (error is AudiobooksError.PlayerNotUsable) {
            Log.debug("Player discarded before it became usable")
            return
        }

        val extraContext = when (error) {
            is DownloadError -> {
                val cause = error.cause?.toString() ?: ""
                hashMapOf(
                    "URL" to error.url.toString(),
                    "Exception cause" to cause,
                    "Exception cause message" to (error.cause?.message ?: "")
                )
            }
            is AudiobooksError.BadHttpStatus -> {
                hashMapOf(
                    "URL" to error.url.toString(),
                    "Status code" to error.statusCode.toString()
                )
            }
            is AudiobooksError.BadResponse -> {
                val cause = error.exception?.toString() ?: ""
                hashMapOf(
                    "URL" to error.url.toString(),
                    "Response contents" to error.response,
                    "Status code" to error.statusCode.toString(),
                    "Exception cause" to cause,
                    "Exception cause message" to (error.exception?.message ?: "")
                )
            }
            is AudiobooksError.TrackNotFound -> {
                hashMapOf(
                    "Track GUID" to error.trackGuid.toString()
                )
            }
            else -> null
        }
        listener?.onPermanentPlayerError(
            error,
            null,
            ErrorSource.PLAYER_SETUP,
            extraContext
        )
    }

    /**
     * Used when an operation needs a player or TOC entry that is absent.
     */
    private fun errorSingle(message: String? = null): Single<Unit> = Single.error(Exception(message))

    /**
     * Fetches a snapshot, which also refreshes lastPlaybackState, and forwards it to the listener.
     */
    private fun sendPlaybackStateInfo() {
        playbackStateInfo().success { sendPlaybackStateInfo(it) }
    }

    private fun sendPlaybackStateInfo(playbackStateInfo: PlaybackStateInfo) {
        listener?.onDidUpdatePlaybackState(playbackStateInfo)
    }
}
