package fi.selbenix.booklibraryui.position

/**
 * The format a synced position belongs to.
 */
enum class MediaType {
    AUDIO,
    EPUB,
}
