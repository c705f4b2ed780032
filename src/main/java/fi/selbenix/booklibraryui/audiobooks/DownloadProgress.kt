/*
 * Steps reported while a group of tracks downloads: waiting, byte progress, each finished track,
 * all finished, or a failure.
 */
package fi.selbenix.booklibraryui.audiobooks

sealed class DownloadProgress {
    object Waiting : DownloadProgress()

    data class Progress(val bytesDownloaded: Long, val bytesExpected: Long) : DownloadProgress()

    data class TrackDownloaded(val track: Track) : DownloadProgress()

    object AllTracksDownloaded : DownloadProgress()

    data class DownloadFailed(val error: Throwable) : DownloadProgress()
}
