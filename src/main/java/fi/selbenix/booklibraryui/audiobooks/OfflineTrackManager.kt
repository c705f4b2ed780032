/*
 * Downloads audiobook tracks for offline use through a media3 DownloadManager and reports their
 * state as OfflineTrackEvents. For each track, download resolves a playback URL, fetches a DRM
 * license when needed, and then enqueues a DownloadRequest whose id is the track Guid. Pending
 * work is kept per caller-supplied id, so cancelDownload can dispose it. Events are pushed into
 * one PublishSubject. Callers see them on the constructor scheduler, and the subject is also
 * handed to the DownloadListener registered in init.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.net.Uri

import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest

import fi.selbenix.booklibraryui.feed.AudioFormat
import fi.selbenix.common.Guid
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.net.URL

class OfflineTrackManager(
    private val downloadManager: DownloadManager,
    private val playbackUrlFetch: PlaybackUrlFetch,
    private val offlineLicenseStore: OfflineLicenseStore,
    scheduler: Scheduler
) {
    val offlineTrackEvents: Observable<OfflineTrackEvent>
    private val offlineTrackEventsPublisher = PublishSubject.create<OfflineTrackEvent>()

    /**
     * Maps a download id to the pending disposable of each track. An id's entry is removed once
     * its inner map becomes empty.
     */
    private val downloadDisposables = mutableMapOf<String, MutableMap<Guid, Disposable>>()

    init {
        offlineTrackEvents = offlineTrackEventsPublisher.observeOn(scheduler)
        downloadManager.addListener(DownloadListener(offlineTrackEventsPublisher, scheduler))
    }

    /**
     * Start download for the given tracks. Progress can be tracked with [offlineTrackEvents].
     * @param id The id that can be used to cancel the download.
     */
    fun download(
        id: String,
        tracks: List<Track>,
        token: String?
    ) {
        if (tracks.isEmpty()) return

        tracks.forEach {
            offlineTrackEventsPublisher.onNext(OfflineTrackEvent.Queued(it.guid))
        }

        // distinctBy keeps only the first track for each audioKeyId. If three DRM tracks share one
        // key, only the first in the list downloads a license.
        val tracksWithDrm = tracks
            .distinctBy { it.audioAsset.audioKeyId }
            .associateBy { it.guid }

        val downloadDisposables = tracks.associate { track ->
            val playbackUrlSource = when (track.audioAsset.audioFormat) {
                AudioFormat.DASH -> {
                    // DASH URLs come from the fetch service. MP3 URLs are built locally, with the
                    // token added as a "token" query parameter when it is present.
                    playbackUrlFetch.playbackUrls(listOf(track.audioAsset.url), token)
                }
                AudioFormat.MP3 -> {
                    val playbackUrl = Uri.parse(track.audioAsset.url.toString()).buildUpon()
                    if (token != null) {
                        playbackUrl.appendQueryParameter("token", token)
                    }

                    Single.just(listOf(URL(playbackUrl.build().toString())))
                }
            }
            // Only the first resolved URL is used. An exception thrown here reaches onError as a
            // DownloadFailed event.
            val downloadSource = playbackUrlSource.flatMap { playbackUrls ->
                val playbackUrl = playbackUrls[0]

                if (track.audioAsset.hasDrm && tracksWithDrm.containsKey(track.guid)) {
                    offlineLicenseStore
                        .downloadLicense(track.audioAsset, track.guid, playbackUrl, token)
                        .map { playbackUrl }
                } else {
                    Single.just(playbackUrl)
                }
            }.doFinally {
                this.downloadDisposables[id]?.remove(track.guid)
                checkDisposables(id)
            }

            // On success, the track Guid string becomes the DownloadManager id, which delete and
            // forceRenewLicenses use to look it up.
            val disposable = downloadSource.subscribeBy(
                onError = { error ->
                    // Only the failing track is marked as failed.
                    offlineTrackEventsPublisher.onNext(OfflineTrackEvent.DownloadFailed(track.guid, error))
                },
                onSuccess = { playbackUrl ->
                    val request = DownloadRequest.Builder(track.guid.toString(), Uri.parse(playbackUrl.toString())).build()
                    downloadManager.addDownload(request)
                    downloadManager.resumeDownloads()
                }
            )

            track.guid to disposable
        }

        // A Single that completes synchronously has already run doFinally before this map exists.
        // Its disposable is already disposed, so the filter keeps it from lingering here.
        this.downloadDisposables[id] = downloadDisposables.filterValues { !it.isDisposed }.toMutableMap()
        checkDisposables(id)
    }

    fun cancelDownload(id: String) {
        // map copies the values into a list first, so the removals made by doFinally during
        // dispose don't change the collection being iterated.
        downloadDisposables[id]?.map { it.value }?.forEach { disposable ->
            disposable.dispose()
        }
        checkDisposables(id)
    }

    /**
     * A Deleted event is emitted for every track passed in, after its download and license removal
     * calls.
     */
    fun delete(tracks: List<Track>) {
        tracks.forEach { track ->
            downloadManager.removeDownload(track.guid.toString())
            offlineLicenseStore.removeLicense(track)

            offlineTrackEventsPublisher.onNext(OfflineTrackEvent.Deleted(track.guid))
        }
    }

    /**
     * The download index is read on the io scheduler, and tracks with no stored download are
     * dropped. The remaining pairs go to the license store on the UI scheduler.
     */
    fun forceRenewLicenses(tracks: Collection<Track>): Single<Unit> {
        return Single.fromCallable {
            tracks.mapNotNull { track ->
                downloadManager.downloadIndex.getDownload(track.guid.toString())?.let { download ->
                    track to download
                }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(UiScheduler.scheduler)
            .flatMap { downloads ->
                offlineLicenseStore.forceRenewLicenses(downloads)
            }
    }

    private fun checkDisposables(downloadId: String) {
        downloadDisposables[downloadId]?.let {
            if (it.isEmpty()) {
                downloadDisposables.remove(downloadId)
            }
        }
    }
}
