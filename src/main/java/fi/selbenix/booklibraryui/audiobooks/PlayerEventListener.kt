/*
 * Defines the callback for player state changes, whose State values can carry album, track and
 * context details.
 */
package fi.selbenix.booklibraryui.audiobooks

interface PlayerEventListener {
    fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: State)

    enum class State {
        PLAYING, PAUSED, STOPPED, NONE, UNKNOWN;

        var albumTitle: String? = null
            private set
        var trackTitle: String? = null
            private set
        var context: AudiobookPlayerStateContext? = null
            private set

        // Enum constants are singletons, so with() overwrites shared fields: every holder of
        // PLAYING sees the latest titles and context.
        fun with(albumTitle: String, trackTitle: String?, context: AudiobookPlayerStateContext?): State {
            this.albumTitle = albumTitle
            this.trackTitle = trackTitle
            this.context = context
            return this
        }
    }
}
