/*
 * Runs audiobook playback as a media browser service and keeps a media session, analytics events
 * and a foreground notification in step with an AudiobookAudioPlayer. Transport commands from the
 * media session and notification intents all end up in play, pause, rewind, forward, seek and
 * track-change helpers, which drive the player. The player's listener callbacks feed back into the
 * same helpers, which push playback state and metadata to the session and rebuild the
 * notification. A book is loaded only through the "startplayback" custom action, which sets
 * currentToc; play() does nothing until then. While playing, a looper handler posts a progress
 * tick every second, and network failures wait for connectivity and then resume playback.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.app.ForegroundServiceStartNotAllowedException
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import fi.selbenix.booklibraryui.NotificationUtils
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.always
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.success
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.common.utils.postDelayed
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import kotlin.system.exitProcess

class AudiobookPlayerService : MediaBrowserServiceCompat() {
    /**
     * Derived from the creation time truncated to Int, so each service instance uses one fixed id
     * for its lifetime; stop(), onBookDidComplete and onDestroy cancel the notification under this
     * same id.
     */
    private val notificationId = System.currentTimeMillis().toInt()

    /**
     * These lateinit fields are all assigned in onCreate and must not be read before it runs.
     */
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var stateBuilder: PlaybackStateCompat.Builder
    private lateinit var audioPlayer: AudiobookAudioPlayer
    private lateinit var audioFocusManager: AudiobookPlayerFocusManager
    private lateinit var playbackConnectionMonitor: PlaybackConnectionMonitor

    /**
     * Looked up from Provider on every access and may be null; startPlayback reports an error and
     * returns when it is.
     */
    private val audiobookLibrary: AudiobookLibrary?
        get() = Provider.audiobookLibrary.get()

    override fun onCreate() {
        super.onCreate()
        Log.debug { "" }

        // The skip duration read from resources is what skipBackward and skipForward use for
        // non-music books.
        audioPlayer = AudiobookAudioPlayer(this, skipDurationSeconds = resources.getInteger(R.integer.audiobooks_skip_duration))
        mediaSession = MediaSessionCompat(this, "AudiobookPlayerService").apply {
            setCallback(mediaSessionCallback)
            // The builder is kept and reused by setPlaybackState, so this action mask stays on
            // every later state; only state, position, speed and extras change afterwards.
            stateBuilder = PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_REWIND or
                    PlaybackStateCompat.ACTION_FAST_FORWARD)

            setPlaybackState(stateBuilder.build())

            // Inside apply, the bare sessionToken resolves to the media session's token, which is
            // then published as the service's token so browser clients can connect to this
            // session.
            this@AudiobookPlayerService.sessionToken = sessionToken
        }

        // The listener is attached only after mediaSession exists, because its callbacks write to
        // the session.
        audioPlayer.listener = audioPlayerListener
        audioFocusManager = audiobookPlayerFocusManager()

        playbackConnectionMonitor = PlaybackConnectionMonitor(networkStateProvider = NetworkStateProvider(this, true))

        // Only "available" emissions cause an event; false emissions are ignored here and are
        // handled through errorReason and waitForConnection.
        connectionDisposable = playbackConnectionMonitor.connectionListener.subscribeBy(
            onNext = { isAvailable ->
                if (isAvailable) {
                    sendConnectionIsAvailableEvent()
                }
            })
    }

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        Log.debug("Parent id: $parentId")

        // onGetRoot always hands out this empty root, so clients can connect but browsing gets no
        // children; any other parent id gets an empty list.
        if (parentId == MY_EMPTY_ROOT_ID) {
            result.sendResult(null)
            return
        }

        val mediaItems = ArrayList<MediaBrowserCompat.MediaItem>()
        result.sendResult(mediaItems)
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return BrowserRoot(MY_EMPTY_ROOT_ID, null)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An action that does not map to a NotificationAction leaves this null, and the intent is
        // passed to the media-button handler.
        val notificationAction = NotificationAction.fromString(intent?.action)

        if (notificationAction == null) {
            // If there is no notification action in the intent, it is assumed it is a media button down intent
            MediaButtonReceiver.handleIntent(mediaSession, intent)
        } else {
            when (notificationAction) {
                NotificationAction.PLAY -> play()
                NotificationAction.PAUSE -> pause()
                NotificationAction.REWIND -> rewind()
                NotificationAction.FORWARD -> forward()
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // stop() runs first so focus, the session, the final analytics event and the notification
        // are released before exitProcess ends the whole process.
        stop()
        exitProcess(0)
    }

    override fun onDestroy() {
        Log.debug { "" }

        // Stops TOC updates and pending progress ticks first so no callback touches the player or
        // session after they are released below; the receiver's isRegistered guard makes
        // unregistering harmless if it was never registered.
        tocUpdateDisposable?.dispose()
        continuousPositionEventHandler.removeCallbacksAndMessages(null)
        becomingNoisyReceiver.unregister()
        audioPlayer.release()
        mediaSession.setMediaButtonReceiver(null)
        mediaSession.release()
        notificationManager?.cancel(notificationId)
        connectionErrorDisposable?.dispose()
        connectionErrorDisposable = null
        connectionDisposable?.dispose()
        connectionDisposable = null
        notificationDisposable?.dispose()
        notificationDisposable = null

        playbackConnectionMonitor.onDestroy()

        super.onDestroy()
    }

    /**
     * Every transport call from the media session is routed through userInteractionFunnel, so each
     * one cancels any pending connection-wait resume first.
     */
    private val mediaSessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            userInteractionFunnel(UserAction.Play)
        }

        override fun onStop() {
            userInteractionFunnel(UserAction.Stop)
        }

        override fun onPause() {
            userInteractionFunnel(UserAction.Pause)
        }

        override fun onSkipToPrevious() {
            userInteractionFunnel(UserAction.SkipToPrevious)
        }

        override fun onSkipToNext() {
            userInteractionFunnel(UserAction.SkipToNext)
        }

        override fun onRewind() {
            userInteractionFunnel(UserAction.Rewind)
        }

        override fun onFastForward() {
            userInteractionFunnel(UserAction.FastForward)
        }

        override fun onSeekTo(pos: Long) {
            userInteractionFunnel(UserAction.SeekTo(pos))
        }

        override fun onCustomAction(action: String?, extras: Bundle?) {
            userInteractionFunnel(UserAction.CustomAction(action, extras))
        }

        override fun onSkipToQueueItem(id: Long) {
            userInteractionFunnel(UserAction.SkipToQueueItem(id))
        }
    }

    /**
     * A user action disposes the pending wait-for-connection subscription, so a later reconnect
     * won't call play() and override what the user just chose. SkipToPrevious and SkipToNext share
     * the rewind/forward paths, and a queue item id is narrowed to Int and used as the track
     * index.
     */
    private fun userInteractionFunnel(action: UserAction) {
        Log.debug { "$action" }
        connectionErrorDisposable?.dispose()
        connectionErrorDisposable = null
        playbackConnectionMonitor.stopWaitingForConnection()
        when (action) {
            is UserAction.Play -> play()
            is UserAction.Stop -> stop()
            is UserAction.Pause -> pause()
            is UserAction.SkipToPrevious -> rewind()
            is UserAction.Rewind -> rewind()
            is UserAction.SkipToNext -> forward()
            is UserAction.FastForward -> forward()
            is UserAction.SeekTo -> seekTo(action.position)
            is UserAction.CustomAction -> customAction(action.action, action.extras)
            is UserAction.SkipToQueueItem -> changeToTrack(action.id.toInt())
        }
    }

    /**
     * Null means no book is loaded; set by startPlayback and replaced by tocUpdated when the same
     * book's TOC changes.
     */
    private var currentToc: Toc? = null

    /**
     * Reads its parameters from the custom-action extras: a missing "guid" or "metadata" throws
     * through !!, while missing numeric or boolean keys take Bundle's defaults (0, 0L, 0f, false).
     */
    private fun startPlayback(extras: Bundle) {

        // Any state the player still holds for a previous book gets an ended event before the new
        // book replaces it.
        audioPlayer.playbackStateInfoSync()?.also {
            sendPlaybackEndedEvent(it)
        }

        val guidString = extras.getString("guid")!!
        val initialTrack = extras.getInt("tracknumber")
        val initialOffset = extras.getLong("trackposition")
        val speed = extras.getFloat("playbackspeedvalue")
        val shouldStartPlayback = extras.getBoolean("shouldstartplayback")
        // API 33 added the typed getSerializable overload; older versions use the untyped one with
        // a cast.
        val metadata = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras.getSerializable("metadata", PlaybackMetadata::class.java)!!
        } else {
            (extras.getSerializable("metadata") as? PlaybackMetadata)!!
        }

        // startPlaybackError returns Unit, so each of these lines both reports the failure and
        // leaves startPlayback early.
        val library = audiobookLibrary ?: return startPlaybackError("Could not get library when starting playback for book", guidString)

        val guid = Guid.newGuid(guidString) ?: return startPlaybackError("Could not create guid when starting playback for book", guidString)
        val audiobook = library.audiobook(guid) ?: return startPlaybackError("Could not get audiobook when starting playback for book", guid.toString())
        val toc = audiobook.latestToc ?: return startPlaybackError("Could not get TOC when starting playback for book", guid.toString())

        // The previous book's TOC subscription is disposed so only updates for the book being
        // loaded reach tocUpdated.
        tocUpdateDisposable?.dispose()
        tocUpdateDisposable = audiobook.tocUpdate.subscribeBy { tocUpdated(guid, it) }
        // notificationManager stays null until a book is started, and stop() clears it, so notify
        // and cancel calls are skipped when no book is active.
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        analyticsEventBroadcaster = PlayerAnalyticsEventBroadcaster(this, guidString)

        currentToc = toc

        // Playback starts only after preparation succeeds and only if the caller asked for it;
        // currentToc is already set, so play() can proceed.
        audioPlayer.prepareAudiobook(toc, initialTrack, initialOffset, speed, metadata).success {
            if (shouldStartPlayback) {
                play()
            }
        }
    }

    private fun startPlaybackError(errorMessage: String, guidString: String) {
        Log.error { errorMessage }
        RichieErrorReporting.sendErrorReport(errorMessage, "Extra info", mapOf("GUID" to guidString))
    }

    private var connectionErrorDisposable: Disposable? = null

    /**
     * Decides from the exception whether the failure is a network problem; if so it arms an
     * auto-resume that calls play() once the monitor reports a connection, otherwise it reports a
     * permanent error.
     */
    private fun waitForConnectionOrSendError(
        exception: Throwable,
        errorSource: AudiobookAudioPlayer.ErrorSource,
        extraContext: HashMap<String, String>?
    ) {

        val errorSourceDescription = when (errorSource) {
            AudiobookAudioPlayer.ErrorSource.PLAYER_SETUP -> "Player setup"
            AudiobookAudioPlayer.ErrorSource.PLAYER -> "Player"
        }

        when (val connectionErrorReason = playbackConnectionMonitor.errorReason(exception)) {
            PlaybackConnectionMonitor.ErrorReason.NO_NETWORK, PlaybackConnectionMonitor.ErrorReason.NETWORK_ERROR -> {
                RichieErrorReporting.addBreadcrumb("Determined to be network error, waiting for connection: $connectionErrorReason")
                // Any earlier wait is disposed so that at most one resume subscription is pending.
                connectionErrorDisposable?.dispose()
                connectionErrorDisposable = playbackConnectionMonitor.waitForConnection().subscribeBy {
                    // The field is cleared before play() so play's own cleanup does not dispose
                    // this already-finished subscription.
                    connectionErrorDisposable = null
                    play()
                }

                val extras = Bundle().apply {
                    putBoolean("connectionavailable", false)
                    putString("connectionerrorreason", connectionErrorReason.name)
                }

                // Clients get "connectionupdate" with connectionavailable=false and the reason's
                // enum name, plus the exception details added by sendSessionEvent.
                sendSessionEvent("connectionupdate", extras, exception, errorSourceDescription, extraContext)
            }

            else -> {
                RichieErrorReporting.addBreadcrumb("Error is determined to be permanent")
                // Every reason other than NO_NETWORK and NETWORK_ERROR is sent to clients as
                // "drmerror".
                sendSessionEvent("drmerror", Bundle(), exception, errorSourceDescription, extraContext)
            }
        }
    }

    private fun sendSessionEvent(
        eventName: String,
        extras: Bundle,
        exception: Throwable? = null,
        errorSourceDescription: String? = null,
        extraContext: HashMap<String, String>? = null
    ) {
        // The exception fields are added only when an exception is given, with a fallback text
        // when it has no message.
        exception?.also {
            extras.putString("exceptionmessage", it.message ?: "no message in exception")
            extras.putString("exceptionclassname", it.javaClass.name)
        }
        // "errorsource" and "extracontext" are always written, and they are null when the caller
        // gave none.
        extras.putString("errorsource", errorSourceDescription)
        extras.putSerializable("extracontext", extraContext)
        mediaSession.sendSessionEvent(eventName, extras)
    }

    /**
     * play() passes true: once playback has succeeded, any pending wait for a restored connection
     * is no longer needed. The connection monitor passes the default false, so a pending
     * auto-resume survives.
     */
    private fun sendConnectionIsAvailableEvent(stopWaitingForRestoredConnection: Boolean = false) {
        if (stopWaitingForRestoredConnection) {
            connectionErrorDisposable?.dispose()
            connectionErrorDisposable = null
        }
        val extras = Bundle().apply {
            putBoolean("connectionavailable", true)
        }
        sendSessionEvent("connectionupdate", extras)
    }

    private val audioPlayerListener = object : AudiobookAudioPlayer.Listener {
        // Buffering is reported as an end of playback, which also stops the progress ticks until
        // buffering finishes.
        override fun onDidStartBuffering() {
            sendPlaybackEndedEvent()
        }

        override fun onDidEndBuffering(isPlaying: Boolean) {
            // A started event is sent only if the player is actually playing after buffering.
            if (isPlaying) {
                sendPlaybackStartedEvent()
            }
        }

        // Track completion produces an ended event tagged TRACK_WILL_CHANGE followed, in
        // onNewTrack, by a started event tagged TRACK_DID_CHANGE.
        override fun onTrackWillComplete(playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo) {
            onTrackWillChange(playbackStateInfo)
        }

        override fun onTrackDidComplete(nextTocEntry: TocEntry) {
            onNewTrack()
        }

        override fun onBookWillComplete(playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo?) {
            // When the player gives no state, sendPlaybackEndedEvent fetches the current state
            // itself.
            sendPlaybackEndedEvent(playbackStateInfo, AudiobookPlayerStateContext.BOOK_WILL_COMPLETE)
        }

        override fun onBookDidComplete() {
            audioFocusManager.abandonAudioFocus()
            // The session is deactivated before the state update so that updateNotification, which
            // returns when the session is inactive, does not post the notification that is
            // cancelled a few lines below.
            mediaSession.isActive = false
            updatePlaybackState(AudiobookPlayerStateContext.BOOK_DID_COMPLETE)
            updateMetadata()
            AndroidVersionUtils.stopForegroundCompat(this@AudiobookPlayerService, true)
            notificationManager?.cancel(notificationId)
            // The service stops itself only when the player reports it cannot play any more.
            if (!audioPlayer.isPlayable) {
                stop()
            }
        }

        override fun onPermanentPlayerError(
            exception: Throwable,
            playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo?,
            errorSource: AudiobookAudioPlayer.ErrorSource,
            extraContext: HashMap<String, String>?
        ) {
            RichieErrorReporting.addBreadcrumb("Got permanent error")

            // The error is classified first, which may arm the auto-resume; the cleanup below then
            // runs in both cases.
            waitForConnectionOrSendError(exception, errorSource, extraContext)

            continuousPositionEventHandler.removeCallbacksAndMessages(null)
            audioFocusManager.abandonAudioFocus()
            becomingNoisyReceiver.unregister()
            // false drops foreground status but keeps the notification showing.
            AndroidVersionUtils.stopForegroundCompat(this@AudiobookPlayerService, false)

            playbackStateInfo?.also {
                setPlaybackState(it)
                setMetadata(it)
                sendPlaybackEndedEvent(it)
            }
        }

        override fun onDidResetDueToError(e: Exception, lastPlaybackState: AudiobookAudioPlayer.PlaybackStateInfo?) {
            continuousPositionEventHandler.removeCallbacksAndMessages(null)
            // After a reset, the last known state is reported as paused so analytics and clients
            // see playback ended rather than still running.
            val playbackStateInfo = lastPlaybackState?.copy(state = PlaybackStateCompat.STATE_PAUSED)
            playbackStateInfo?.also {
                sendPlaybackEndedEvent(it)
            }
        }

        override fun onDidUpdatePlaybackState(playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo) {
            // Player-driven updates refresh both the session state and the metadata, and
            // setPlaybackState also rebuilds the notification.
            setPlaybackState(playbackStateInfo)
            setMetadata(playbackStateInfo)
        }
    }

    private val audioFocusManagerListener = object : AudiobookPlayerFocusManager.Listener {

        // resumeOnFocusRegain records whether playback was running when focus was lost
        // temporarily; a null focusLossReason means focus is currently held.
        private var resumeOnFocusRegain = false
        private val hasFocus: Boolean
            get() = focusLossReason == null
        private var focusLossReason: AudiobookPlayerFocusManager.LossReason? = null

        override fun onDidGetFocus() {
            Log.debug { "Did get focus" }
            resumeOnFocusRegain = false
            focusLossReason = null
        }

        override fun onDidGainFocus(focusGranted: Boolean) {
            Log.debug { "Focus granted: $focusGranted" }
            // A not-granted report while focus is already held is ignored and does not reset any
            // state.
            if (hasFocus && !focusGranted) {
                Log.debug { "Already has focus." }
                return
            }
            focusLossReason = null

            Log.debug { "Will try to resume: $resumeOnFocusRegain" }

            if (!resumeOnFocusRegain) return

            // The flag is cleared only when play() goes ahead; if play() returns false (no TOC or
            // no focus), the next focus gain tries again.
            if (play()) {
                resumeOnFocusRegain = false
            }
        }

        override fun onDidLoseFocus(reason: AudiobookPlayerFocusManager.LossReason) {
            Log.debug { "$reason" }

            // Repeated losses are ignored so the first reason stays recorded, and a later query
            // cannot overwrite resumeOnFocusRegain with the already-paused state.
            if (!hasFocus) {
                Log.debug { "Not handling focus loss when we already don't have focus" }
                return
            }

            when (reason) {
                AudiobookPlayerFocusManager.LossReason.FOCUS -> {
                    // Permanent loss: do not resume automatically when focus returns
                    resumeOnFocusRegain = false
                    // Abandoning focus here means no regain callback is expected to resume this
                    // playback.
                    pause(shouldAbandonFocus = true)
                }

                AudiobookPlayerFocusManager.LossReason.FOCUS_TRANSIENT -> {
                    // Remember whether playback was running so it can resume when focus returns
                    audioPlayer.playbackStateInfo().success {
                        resumeOnFocusRegain = it.state == PlaybackStateCompat.STATE_PLAYING
                    }
                    // Focus is kept so the system can return it, and then onDidGainFocus can
                    // resume playback.
                    pause(shouldAbandonFocus = false)
                }

                AudiobookPlayerFocusManager.LossReason.PHONE_OFFHOOK,
                AudiobookPlayerFocusManager.LossReason.PHONE_RING -> {
                    // Remember whether playback was running so it can resume when focus returns
                    audioPlayer.playbackStateInfo().success {
                        resumeOnFocusRegain = it.state == PlaybackStateCompat.STATE_PLAYING
                    }
                    pause(shouldAbandonFocus = false)
                }
            }

            focusLossReason = reason
        }
    }

    private fun audiobookPlayerFocusManager() = AudiobookPlayerFocusManager(this, audioFocusManagerListener)

    private val becomingNoisyReceiver = object : BroadcastReceiver() {
        private var isRegistered = false

        // Pausing through the default path also abandons audio focus.
        override fun onReceive(context: Context?, intent: Intent?) = pause()

        // The isRegistered flag makes register and unregister safe to call repeatedly: play()
        // registers, and pause, stop, errors and onDestroy unregister.
        fun register() {
            if (!isRegistered) {
                registerReceiver(this, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
                isRegistered = true
            }
        }

        fun unregister() {
            if (isRegistered) {
                unregisterReceiver(this)
                isRegistered = false
            }
        }
    }

    /**
     * The provider can return null, in which case buildNotification builds nothing and stop()
     * passes a null dummy notification.
     */
    private val playingNotificationBuilder: ProviderSingleWrapper<PlayingNotificationBuilder> = Provider.playingNotificationBuilder

    /**
     * The last state pushed to the session. Progress ticks compare against it, and stop() uses it
     * for the final ended event.
     */
    private var latestPlaybackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo? = null
    private var analyticsEventBroadcaster: PlayerAnalyticsEventBroadcaster? = null

    /**
     * This handler carries the one-second progress loop; every path that ends playback removes its
     * callbacks.
     */
    private var continuousPositionEventHandler = AndroidVersionUtils.currentLooperHandler()
    private var tocUpdateDisposable: Disposable? = null
    private var notificationDisposable: Disposable? = null
    private var connectionDisposable: Disposable? = null

    /**
     * Set when play() has started the service as a foreground service; the next notification built
     * must then go through startForeground instead of notify.
     */
    private var waitingForStartForeground = false

    private var notificationManager: NotificationManager? = null

    /**
     * Updates for a different book than the loaded one, or arriving when no book is loaded, are
     * dropped.
     */
    private fun tocUpdated(guid: Guid, toc: Toc) {
        currentToc?.also {
            if (it.guidString != guid.toString()) return
            currentToc = toc
            audioPlayer.updateToc(toc)
        }
    }

    /**
     * A true result means the play request was issued, not that playback started; it returns false
     * without a loaded TOC or without audio focus.
     */
    private fun play(): Boolean {
        val toc = currentToc ?: return false
        if (!audioFocusManager.requestAudioFocus()) return false

        audioPlayer.play().success {
            mediaSession.isActive = true
            becomingNoisyReceiver.register()
            sendPlaybackStartedEvent()
            sendConnectionIsAvailableEvent(stopWaitingForRestoredConnection = true)
            updateMetadata()

            // From Android 12, starting a foreground service from the background can throw; then
            // startForeground is false and the notification is posted through notify instead.
            val startForeground = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    ContextCompat.startForegroundService(this, Intent(this, AudiobookPlayerService::class.java))
                    true
                } catch (ex: ForegroundServiceStartNotAllowedException) {
                    Log.debug { "Cannot start service in background." }
                    false
                }
            } else {
                ContextCompat.startForegroundService(this, Intent(this, AudiobookPlayerService::class.java))
                true
            }
            buildNotification(toc, it, true, startForeground)
        }
        return true
    }

    private fun stop() {
        audioFocusManager.abandonAudioFocus()
        // The permanent ended event must read latestPlaybackStateInfo before the player is
        // stopped.
        sendPlaybackEndedPermanentlyEvent()
        audioPlayer.stop()
        mediaSession.isActive = false
        becomingNoisyReceiver.unregister()
        // A service started with startForegroundService must call startForeground, so a pending
        // request is met with a placeholder notification before stopSelf.
        if (waitingForStartForeground) {
            startForeground(notificationId, playingNotificationBuilder.get()?.dummyNotificationForServiceStop(this))
        }
        stopSelf()
        AndroidVersionUtils.stopForegroundCompat(this, true)
        notificationManager?.cancel(notificationId)
        notificationManager = null
    }

    /**
     * Transient focus losses pass false so focus is kept for the later resume.
     */
    private fun pause(shouldAbandonFocus: Boolean = true) {
        if (shouldAbandonFocus) {
            audioFocusManager.abandonAudioFocus()
        }
        audioPlayer.pause().success {
            becomingNoisyReceiver.unregister()
            sendPlaybackEndedEvent()
            // false keeps the paused notification visible after foreground status is dropped.
            AndroidVersionUtils.stopForegroundCompat(this, false)
        }
    }

    private fun rewind() {
        if (isPlayingMusic()) {
            playbackStateInfo().success {
                // For music, a position under 2000 goes to the previous track and anything else
                // restarts the current track; for example, 1500 on track 3 goes to track 2, and
                // 5000 seeks to 0.
                if (it.position < 2000) {
                    skipCurrentTrackWithOffset(-1)
                } else {
                    seekTo(0)
                }
            }
        } else {
            // Non-music books bracket the skip with ended and started events, so analytics see the
            // jump as a stop and a restart.
            sendPlaybackEndedEvent()
            audioPlayer.skipBackward().success {
                sendPlaybackStartedEvent()
            }
        }
    }

    private fun forward() {
        if (isPlayingMusic()) {
            skipCurrentTrackWithOffset(1)
        } else {
            sendPlaybackEndedEvent()
            audioPlayer.skipForward().success {
                sendPlaybackStartedEvent()
            }
        }
    }

    private fun seekTo(position: Long) {
        // A seek is reported as an end at the old position and a start at the new one.
        sendPlaybackEndedEvent()
        audioPlayer.seekTo(position).success {
            sendPlaybackStartedEvent()
        }
    }

    private fun customAction(customAction: String?, extras: Bundle?) {
        extras ?: return
        // The service class loader lets Parcelable or Serializable extras such as PlaybackMetadata
        // be unmarshalled with the app's classes; null extras and unknown action names are
        // ignored.
        extras.classLoader = classLoader

        when (customAction) {
            "playbackspeed" -> {
                val speed = extras.getFloat("playbackspeedvalue")
                audioPlayer.setPlaybackSpeed(speed).success {
                    // A speed change is pushed to the session right away so clients see the new
                    // rate.
                    updatePlaybackState()
                }
            }

            "startplayback" -> startPlayback(extras)
        }
    }

    private fun changeToTrack(trackIndex: Int) {
        // The track change is attempted after the playback state has been refreshed, whether that succeeds or not
        updatePlaybackState().subscribeBy(
            onError = {
                audioPlayer.changeToTrack(trackIndex).always { _, _ ->
                    onNewTrack()
                }
            },
            onSuccess = {
                onTrackWillChange(it)
                audioPlayer.changeToTrack(trackIndex).always { _, _ ->
                    onNewTrack()
                }
            }
        )
    }

    /**
     * Unlike changeToTrack, both events are sent only when the track change succeeds.
     */
    private fun skipCurrentTrackWithOffset(offset: Int) {
        updatePlaybackState().success { state ->
            val trackIndex = MathUtils.clamp(state.currentTocEntryIndex + offset, 0, Int.MAX_VALUE)
            audioPlayer.changeToTrack(trackIndex).success {
                onTrackWillChange(state)
                onNewTrack()
            }
        }
    }

    /**
     * False when no book or no info is loaded; it selects track-level or book-level analytics and
     * the music or audiobook skip behaviour.
     */
    private fun isPlayingMusic() = currentToc?.info?.isMusic ?: false

    private fun sendPlaybackStartedEvent(context: AudiobookPlayerStateContext? = null) {
        audioPlayer.playbackStateInfo().success { nonNullState ->
            if (isPlayingMusic()) {
                analyticsEventBroadcaster?.sendTrackPlaybackStarted(nonNullState.guid?.toString(), nonNullState.position)
            } else {
                analyticsEventBroadcaster?.sendPlaybackStarted(nonNullState.position, nonNullState.guid?.toString())
            }

            // Each started event re-arms the one-second progress tick.
            updatePositionEventHandler()

            setPlaybackState(nonNullState, true, context)
        }
    }

    private fun sendPlaybackProgressEvent() {
        audioPlayer.playbackStateInfo().success { nonNullState ->
            if (isPlayingMusic()) {
                analyticsEventBroadcaster?.sendTrackPlaybackProgress(nonNullState.guid?.toString(), nonNullState.position)
            } else {
                analyticsEventBroadcaster?.sendPlaybackProgress(nonNullState.position, nonNullState.guid?.toString())
            }

            // Re-arming here keeps the loop going: each tick schedules the next until an ended
            // path removes the callbacks.
            updatePositionEventHandler()

            // Position changes alone don't push a new session state; a change in state, track,
            // speed or duration does, and a null saved state always counts as changed. The
            // notification is not rebuilt on ticks.
            val isStateDifferent = (nonNullState.state != latestPlaybackStateInfo?.state)
                || (nonNullState.currentTocEntryIndex != latestPlaybackStateInfo?.currentTocEntryIndex)
                || (nonNullState.speed != latestPlaybackStateInfo?.speed)
                || (nonNullState.duration != latestPlaybackStateInfo?.duration)

            if (isStateDifferent) {
                setPlaybackState(nonNullState, false)
            }
        }
    }

    private fun updatePositionEventHandler() {
        // Removing before posting keeps at most one tick pending, even when started events arrive
        // in quick succession.
        continuousPositionEventHandler.removeCallbacksAndMessages(null)
        continuousPositionEventHandler.postDelayed(1000L) {
            sendPlaybackProgressEvent()
        }
    }

    private fun publishPlaybackEnded(context: AudiobookPlayerStateContext?, playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo) {
        if (isPlayingMusic()) {
            analyticsEventBroadcaster?.sendTrackPlaybackEnded(playbackStateInfo.guid?.toString(), playbackStateInfo.position)
        } else {
            analyticsEventBroadcaster?.sendPlaybackEnded(playbackStateInfo.position, playbackStateInfo.guid?.toString())
        }

        // Ending playback stops the progress loop until the next started event.
        continuousPositionEventHandler.removeCallbacksAndMessages(null)
        setPlaybackState(playbackStateInfo, true, context)
    }

    /**
     * With no state given, the current state is fetched from the player before publishing.
     */
    private fun sendPlaybackEndedEvent(playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo? = null, context: AudiobookPlayerStateContext? = null) {
        if (playbackStateInfo != null) {
            publishPlaybackEnded(context, playbackStateInfo)
        } else {
            audioPlayer.playbackStateInfo().success {
                publishPlaybackEnded(context, it)
            }
        }
    }

    private fun sendPlaybackEndedPermanentlyEvent() {

        // Log.warn's result is returned, so stop() without any saved state only logs.
        val playbackStateInfo = latestPlaybackStateInfo ?: return Log.warn { "No saved playback state info" }

        // STATE_NONE tells clients the session has finished, not just paused; the ended analytics
        // event uses the book-level call even for music.
        setPlaybackState(playbackStateInfo.copy(state = PlaybackStateCompat.STATE_NONE))
        analyticsEventBroadcaster?.sendPlaybackEnded(playbackStateInfo.position, playbackStateInfo.guid?.toString())

        // Clearing the saved state makes a second stop() only log instead of reporting the end
        // twice.
        latestPlaybackStateInfo = null
        continuousPositionEventHandler.removeCallbacksAndMessages(null)
    }

    private fun onTrackWillChange(playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo) {
        sendPlaybackEndedEvent(playbackStateInfo, AudiobookPlayerStateContext.TRACK_WILL_CHANGE)
    }

    private fun onNewTrack() {
        sendPlaybackStartedEvent(AudiobookPlayerStateContext.TRACK_DID_CHANGE)
        updateMetadata()
    }

    private fun playbackStateInfo(): Single<AudiobookAudioPlayer.PlaybackStateInfo> {
        return audioPlayer.playbackStateInfo()
    }

    /**
     * The same Single is returned so callers can chain on the state that was just pushed.
     */
    private fun updatePlaybackState(context: AudiobookPlayerStateContext? = null): Single<AudiobookAudioPlayer.PlaybackStateInfo> {
        return playbackStateInfo().success {
            setPlaybackState(it, true, context)
        }
    }

    private fun updateMetadata() {
        playbackStateInfo().success {
            setMetadata(it)
        }
    }

    private fun setPlaybackState(playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo, updateNotification: Boolean = true, context: AudiobookPlayerStateContext? = null) {
        stateBuilder.setState(playbackStateInfo.state, playbackStateInfo.position.toLong(), playbackStateInfo.speed)
        // The builder is shared, so extras are replaced on every call; a context applies only to
        // the state it came with and is cleared otherwise.
        context?.also {
            val extras = Bundle().apply { putParcelable("statecontext", it) }
            stateBuilder.setExtras(extras)
        } ?: run {
            stateBuilder.setExtras(null)
        }

        mediaSession.setPlaybackState(stateBuilder.build())

        if (updateNotification) {
            updateNotification(playbackStateInfo)
        }
        // Saved last, so progress ticks compare against what the session actually shows.
        latestPlaybackStateInfo = playbackStateInfo
    }

    /**
     * The track number is the entry index that is also used to index toc.entries.
     */
    private fun setMetadata(playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo) {
        val metadata = MediaMetadataCompat.Builder()
            .putText(MediaMetadataCompat.METADATA_KEY_ARTIST, currentToc?.info?.author)
            .putText(MediaMetadataCompat.METADATA_KEY_TITLE, currentToc?.info?.title)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playbackStateInfo.duration.toLong())
            .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, playbackStateInfo.currentTocEntryIndex.toLong())
            .build()
        mediaSession.setMetadata(metadata)
    }

    private fun updateNotification(playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo) {
        // Inactive sessions get no notification updates, so a notification cancelled after stop or
        // book completion is not re-posted.
        if (!mediaSession.isActive) return

        val toc = currentToc ?: return

        // Ignore states that belong to a different track than the one currently loaded
        audioPlayer.currentTocEntry?.also {
            // States for a track other than the player's current entry are dropped; with no
            // current entry the check is skipped.
            if (it.index != playbackStateInfo.currentTocEntryIndex) return
        }

        buildNotification(toc, playbackStateInfo, playbackStateInfo.state == PlaybackStateCompat.STATE_PLAYING, false)
    }

    /**
     * The notification is built asynchronously; disposing the previous build means an older,
     * slower build cannot overwrite a newer one.
     */
    private fun buildNotification(toc: Toc, playbackStateInfo: AudiobookAudioPlayer.PlaybackStateInfo, isPlaying: Boolean, startForeground: Boolean) {
        if (startForeground) {
            waitingForStartForeground = true
        }

        val builder = playingNotificationBuilder.get() ?: return
        // getOrNull gives a null entry when the index is out of range, instead of throwing.
        val tocEntry = toc.entries.getOrNull(playbackStateInfo.currentTocEntryIndex)

        notificationDisposable?.dispose()

        notificationDisposable =
            builder.notification(this, toc, tocEntry, mediaSession, isPlaying).subscribeBy { notification ->
                if (waitingForStartForeground) {
                    // Only the first notification after a foreground start goes through
                    // startForeground; later ones are posted with notify.
                    startForeground(notificationId, notification)
                    waitingForStartForeground = false
                } else {
                    NotificationUtils.configureNotificationChannel(this)
                    notificationManager?.notify(notificationId, notification)
                }
            }
    }
}

/**
 * Root id given to every browser client; onLoadChildren answers it with null children.
 */
private const val MY_EMPTY_ROOT_ID = "audiobooks_empty_root_id"
