/*
 * Models the download lifecycle of one track: none, queued, downloading with byte counts,
 * downloaded, or failed with its error.
 */
package fi.selbenix.booklibraryui.audiobooks

sealed class TrackState {
    object None : TrackState()

    object Queued : TrackState()

    data class Downloading(
        var downloadedBytes: Long,
        val contentLength: Long,
    ) : TrackState()

    object Downloaded : TrackState()

    data class Failed(val error: Throwable) : TrackState()
}
