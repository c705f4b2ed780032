/*
 * Keeps an in-memory map from track guid to download state. The map is seeded once from the
 * on-disk download index and then kept current by offline track events. Each event replaces the
 * track's state and emits the guid on stateChanged, so listeners re-read the state through
 * state().
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.annotation.WorkerThread
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadIndex
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

internal class TrackStates(
    private val downloadIndex: DownloadIndex,
    private val offlineTrackEventsObservable: Observable<OfflineTrackEvent>,
) {
    /**
     * Set on the first loadStates call and never cleared, so every later call returns at once
     * without reading the index.
     */
    private var isLoadingStates: Boolean = false
    private val trackStates: MutableMap<Guid, TrackState> = mutableMapOf()

    private val stateChangedSubject = PublishSubject.create<Guid>()
    val stateChanged: Observable<Guid> = stateChangedSubject

    init {
        // The subscription lasts for the object's lifetime, and its disposable is discarded.
        offlineTrackEventsObservable.subscribeBy { event ->
            when (event) {
                is OfflineTrackEvent.Queued -> setState(event.trackGuid, TrackState.Queued)
                is OfflineTrackEvent.Progress -> setState(
                    event.trackGuid,
                    TrackState.Downloading(
                        downloadedBytes = event.downloadedBytes,
                        contentLength = event.contentLength,
                    ),
                )
                is OfflineTrackEvent.Downloaded ->
                    setState(event.trackGuid, TrackState.Downloaded)
                is OfflineTrackEvent.DownloadFailed ->
                    setState(event.trackGuid, TrackState.Failed(event.error))
                is OfflineTrackEvent.Deleted -> setState(event.trackGuid, TrackState.None)
            }
        }.ignoreDisposable()
    }

    @WorkerThread
    fun loadStates(trackGuids: List<Guid>) {
        Assertions.assertNotMainThread()

        Log.debug { "Loading on-disk states for ${trackGuids.size} tracks" }

        if (isLoadingStates) { return }
        isLoadingStates = true

        for (guid in trackGuids) {
            val download = downloadIndex.getDownload(guid.toString())
            // Only completed downloads are recorded; other stored states leave the track absent,
            // which state() reports as None. Seeding writes the map directly, so no change is
            // emitted here.
            if (download?.state == Download.STATE_COMPLETED) {
                trackStates[guid] = TrackState.Downloaded
            }
        }
    }

    fun state(trackGuid: Guid): TrackState = trackStates[trackGuid] ?: TrackState.None

    private fun setState(trackGuid: Guid, newState: TrackState) {
        trackStates[trackGuid] = newState
        // The state is stored before emitting, so a subscriber calling state() with the emitted
        // guid sees the new value.
        stateChangedSubject.onNext(trackGuid)
    }
}
