/*
 * Lists the playback actions a notification can send, with a parser that turns null or unknown
 * names into null.
 */
package fi.selbenix.booklibraryui.audiobooks

enum class NotificationAction {
    PLAY,
    PAUSE,
    REWIND,
    FORWARD;

    companion object {
        fun fromString(string: String?): NotificationAction? {
            return string?.let {
                try {
                    // valueOf matches names case-sensitively, so "play" yields null.
                    valueOf(string)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }
}
