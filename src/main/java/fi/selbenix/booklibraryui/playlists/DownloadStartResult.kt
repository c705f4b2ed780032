package fi.selbenix.booklibraryui.playlists

/**
 * What a download toggle did.
 */
enum class DownloadStartResult {
    AudiobookNotFoundError,
    Started,
    Stopped,
    Downloaded,
}
