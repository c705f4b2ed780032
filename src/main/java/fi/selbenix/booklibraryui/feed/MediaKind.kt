/*
 * Converts media kinds to and from their feed strings; fromString falls back to BOOK.
 */
package fi.selbenix.booklibraryui.feed

public enum class MediaKind {
    BOOK,
    ALBUM,
    PLAYLIST,
    PODCAST;

    public fun stringValue(): String =
        when (this) {
            BOOK -> "book"
            ALBUM -> "album"
            PLAYLIST -> "playlist"
            // PODCAST is written as "podcast_episode", matching fromString.
            PODCAST -> "podcast_episode"
        }

    companion object {
        /**
         * Null, "book" and any unrecognized string all give BOOK.
         */
        internal fun fromString(string: String?): MediaKind =
            when (string) {
                "album" -> ALBUM
                "playlist" -> PLAYLIST
                "podcast_episode" -> PODCAST
                else -> BOOK
            }
    }
}
