/*
 * Forwards only playback state changes and ignores every other callback. Each state is mapped to a
 * player state, joined with the current toc and entry titles and with the reason carried in the
 * state's extras, and passed on together with the player.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Turns the playback states of one player into PlayerEventListener states, with the album and
 * track titles and the context the service put in the state's extras.
 */
internal class AudiobookPlayerListener(
    private val audiobookPlayer: AudiobookPlayer,
    private val forwarderListener: PlayerEventListener,
) : AudiobookPlayer.Listener {

    /**
     * A null state, or any state other than playing, paused, stopped and none (buffering, for
     * example), maps to UNKNOWN.
     */
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        val playerState = when (state?.state) {
            PlaybackStateCompat.STATE_PLAYING -> PlayerEventListener.State.PLAYING
            PlaybackStateCompat.STATE_PAUSED -> PlayerEventListener.State.PAUSED
            PlaybackStateCompat.STATE_STOPPED -> PlayerEventListener.State.STOPPED
            PlaybackStateCompat.STATE_NONE -> PlayerEventListener.State.NONE
            else -> PlayerEventListener.State.UNKNOWN
        }
        // The extras Bundle needs this class loader to unparcel the enum; without it, reading the
        // context can fail.
        val extras = state?.extras?.apply { classLoader = AudiobookPlayerStateContext::class.java.classLoader }
        val context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras?.getParcelable("statecontext", AudiobookPlayerStateContext::class.java)
        } else {
            // Before Android 13 the untyped getter is used, and a value of any other type becomes
            // null.
            @Suppress("DEPRECATION")
            extras?.getParcelable("statecontext") as? AudiobookPlayerStateContext
        }
        // A player with no toc reports an empty album title, while the track title stays null when
        // no entry is current.
        forwarderListener.onPlaybackStateChanged(
            audiobookPlayer,
            playerState.with(
                audiobookPlayer.toc?.info?.title.orEmpty(),
                audiobookPlayer.currentTocEntry?.title,
                context,
            ),
        )
    }

    override fun onPresentationMetadataReceived(toc: Toc) {}

    override fun onPlayerInvalidated() {}

    override fun onPositionStored(position: Position) {}

    override fun onTocUpdated(toc: Toc) {}

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {}

    override fun onSleepTimerUpdated(timeRemainingMillis: Long?) {}

    override fun onTocEntry(tocEntry: TocEntry?) {}

    override fun onUserVisibleError(error: AudiobookPlayerError) {}

    override fun onConnectionUpdate(isConnectionAvailable: Boolean, errorReason: PlaybackConnectionMonitor.ErrorReason?) {}
}
