/*
 * Turns media3 DownloadManager callbacks into OfflineTrackEvent values pushed to a shared
 * PublishSubject, keyed by the track Guid parsed from each download's request id. A download that
 * is downloading gets one progress event at once, then repeated progress events from a 500 ms
 * interval on the given scheduler. Any other state, or a removal, cancels that track's interval
 * before the matching event is sent. The only state kept is the map of running intervals, so
 * callbacks and timer ticks both reach the subject.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

internal class DownloadListener(
    private val offlineTrackEventsPublisher: PublishSubject<OfflineTrackEvent>,
    private val scheduler: Scheduler,
) : DownloadManager.Listener {
    /**
     * Per track, holds the Download last used to start the interval and that interval's
     * subscription; the stored Download decides whether a later callback must restart the timer.
     */
    private val trackedDownloads: MutableMap<Guid, Pair<Download, Disposable?>> = mutableMapOf()

    // DownloadManager.Listener

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        // Downloads whose request id yields no Guid are skipped with no log and no event.
        val trackGuid = Guid.newGuid(download.request.id) ?: return

        Log.verbose { "id: $trackGuid, state: ${download.state}, bytes downloaded: ${download.bytesDownloaded}" }

        when (download.state) {
            Download.STATE_DOWNLOADING -> startProgressUpdates(trackGuid, download)
            Download.STATE_COMPLETED -> {
                stopProgressUpdates(trackGuid)
                offlineTrackEventsPublisher.onNext(OfflineTrackEvent.Downloaded(trackGuid))
            }
            Download.STATE_FAILED -> {
                stopProgressUpdates(trackGuid)
                // A failed download with no exception still sends DownloadFailed, carrying a
                // generic exception so subscribers always get a non-null error.
                val exception = finalException ?: Exception("Failed with no exception")
                Log.error { "Failed: $exception" }
                offlineTrackEventsPublisher.onNext(OfflineTrackEvent.DownloadFailed(trackGuid, exception))
            }
            Download.STATE_QUEUED -> {
                stopProgressUpdates(trackGuid)
                offlineTrackEventsPublisher.onNext(OfflineTrackEvent.Queued(trackGuid))
            }
            // Restarting, removing and stopped only end the interval; they publish no event of
            // their own.
            Download.STATE_RESTARTING -> stopProgressUpdates(trackGuid)
            Download.STATE_REMOVING -> stopProgressUpdates(trackGuid)
            Download.STATE_STOPPED -> stopProgressUpdates(trackGuid)
            else -> {}
        }
    }

    override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
        val trackGuid = Guid.newGuid(download.request.id) ?: return
        Log.debug { "Download removed: $trackGuid" }
        stopProgressUpdates(trackGuid)
        offlineTrackEventsPublisher.onNext(OfflineTrackEvent.Deleted(trackGuid))
    }

    private fun publishDownloadProgress(trackGuid: Guid, download: Download) {
        val progress = OfflineTrackEvent.Progress(
            trackGuid = trackGuid,
            downloadedBytes = download.bytesDownloaded,
            contentLength = download.contentLength,
        )
        offlineTrackEventsPublisher.onNext(progress)
    }

    /**
     * Always publishes once at once. The interval is replaced only when the incoming Download
     * differs (by !=) from the stored one, so repeated callbacks with an equal object keep the
     * existing timer. Each tick publishes values read from the captured download object.
     */
    private fun startProgressUpdates(trackGuid: Guid, download: Download) {
        publishDownloadProgress(trackGuid, download)
        val currentDownloadInfo = trackedDownloads[trackGuid]
        val currentDownload = currentDownloadInfo?.first
        if (currentDownload != download) {
            // The old interval is disposed before the map entry is overwritten, so one track never
            // has two timers running.
            currentDownloadInfo?.second?.dispose()
            trackedDownloads[trackGuid] =
                download to Observable
                    .interval(500, TimeUnit.MILLISECONDS, scheduler)
                    .subscribe { publishDownloadProgress(trackGuid, download) }
        }
    }

    private fun stopProgressUpdates(trackGuid: Guid) {
        // Does nothing for a track with no running interval.
        trackedDownloads.remove(trackGuid)?.second?.dispose()
    }
}
