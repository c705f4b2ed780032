/*
 * Events for each stage of a track's offline download, each keyed by the track's Guid; Progress
 * carries downloaded and total byte counts for computing completion.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid

sealed class OfflineTrackEvent {
    data class Queued(val trackGuid: Guid): OfflineTrackEvent()
    data class Progress(val trackGuid: Guid, val downloadedBytes: Long, val contentLength: Long): OfflineTrackEvent()
    data class Downloaded(val trackGuid: Guid): OfflineTrackEvent()
    data class DownloadFailed(val trackGuid: Guid, val error: Throwable): OfflineTrackEvent()
    data class Deleted(val trackGuid: Guid): OfflineTrackEvent()
}
