/*
 * Watches a list of track Guids in a TrackStore and exposes their combined download state as a
 * CurrentValueObservable of DownloadProgress. It first works out the starting value from a
 * snapshot of every track's state. It ends at once if that value is already terminal. Otherwise it
 * subscribes to trackStateChanged, recomputes the snapshot on each change and emits progress,
 * per-track completion, completion of all tracks, or an error. The subscription is kept in a
 * file-wide CompositeDisposable until the group finishes or fails.
 */
@file:JvmName("DownloadProgressKt")

package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Mutable
import fi.selbenix.common.rx.CurrentValueObservable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

/**
 * Shared across every progress() call. Removing a subscription from a CompositeDisposable also
 * disposes it.
 */
private val disposeBag: CompositeDisposable by lazy { CompositeDisposable() }

private fun trackStates(list: List<Guid>, store: TrackStore): Map<Guid, TrackState> =
    list.associateWith { trackId -> store.state(trackId) }

@Suppress("CyclomaticComplexMethod", "LongMethod")
fun progress(trackStore: TrackStore, tracks: List<Guid>): CurrentValueObservable<DownloadProgress> {
    var states = trackStates(tracks, trackStore)

    val initialProgress = initialProgress(trackStore, states)
    // BehaviorSubject, so a new subscriber gets the latest progress at once.
    val subject = BehaviorSubject.createDefault(initialProgress)
    val next = CurrentValueObservable(subject)
    // For terminal starting states the subject ends right away and no store subscription is made.
    if (initialProgress is DownloadProgress.AllTracksDownloaded) {
        subject.onComplete()
        return next
    } else if (initialProgress is DownloadProgress.DownloadFailed) {
        subject.onError(initialProgress.error)
        return next
    }

    // A mutable holder lets the subscriber lambda reach its own subscription, which exists only
    // after subscribe returns.
    val disposableRef = Mutable<Disposable?>()

    disposableRef.value =
        trackStore.trackStateChanged
            .filter { tracks.contains(it) }
            .subscribe { trackId ->
                val newStates = trackStates(tracks, trackStore)

                val newTrackState = newStates[trackId]
                // States holds the previous snapshot, so a track's transition can be detected.
                val oldTrackState = states[trackId]

                when (newTrackState) {
                    is TrackState.None, is TrackState.Queued -> Unit
                    is TrackState.Downloading -> subject.onNext(newStates.totalProgress(trackStore))
                    is TrackState.Downloaded -> {
                        // TrackDownloaded is emitted only for a move from Downloading; a track
                        // jumping from Queued to Downloaded adds no per-track event.
                        if (oldTrackState is TrackState.Downloading) {
                            trackStore.track(trackId)?.let { track ->
                                subject.onNext(DownloadProgress.TrackDownloaded(track))
                            }
                        }

                        // AllTracksDownloaded is sent just before completion; removing from
                        // disposeBag then ends the store subscription.
                        if (newStates.values.all { it is TrackState.Downloaded }) {
                            subject.onNext(DownloadProgress.AllTracksDownloaded)
                            subject.onComplete()
                            disposableRef.value?.let { disposeBag.remove(it) }
                        }
                    }
                    is TrackState.Failed -> {
                        // The first failing track ends the stream with its error and stops
                        // listening.
                        subject.onError(newTrackState.error)
                        disposableRef.value?.let { disposeBag.remove(it) }
                    }
                    null -> Log.warn { "No state for guid: $trackId" }
                }
                states = newStates
            }
    disposableRef.value?.let { disposeBag.add(it) }
    return next
}

private fun initialProgress(
    trackStore: TrackStore,
    states: Map<Guid, TrackState>
): DownloadProgress =
    when {
        // An empty track list counts as fully downloaded, because all() is true on no elements.
        states.values.all { it is TrackState.Downloaded } -> DownloadProgress.AllTracksDownloaded
        states.values.any { it is TrackState.Failed } -> {
            // When several tracks failed, the error of the first one in map order is used.
            val failed = states.values.first { it is TrackState.Failed } as TrackState.Failed
            DownloadProgress.DownloadFailed(failed.error)
        }
        states.values.any { it is TrackState.Downloading } -> states.totalProgress(trackStore)
        else ->
            // some tracks may already be TrackState.Downloaded
            DownloadProgress.Waiting
    }

/**
 * Sums bytes over every track. Example: track A Downloaded with byteLength 100, plus track B
 * Downloading 30 bytes with byteLength 0 and contentLength 80, gives Progress(130, 180). Queued or
 * None tracks add only their byteLength to the expected total.
 */
private fun Map<Guid, TrackState>.totalProgress(trackStore: TrackStore): DownloadProgress.Progress {
    var expected: Long = 0
    var downloaded: Long = 0

    forEach { (trackId, trackState) ->
        val track = trackStore.track(trackId)
        // A track the store doesn't know counts as zero bytes.
        var trackLength = track?.byteLength ?: 0L
        when (trackState) {
            is TrackState.Downloaded -> {
                downloaded += trackLength
            }
            is TrackState.Downloading -> {
                downloaded += trackState.downloadedBytes
                // track.byteLength can be zero, so we fall back to contentLength
                trackLength =
                    if (trackLength > 0L) {
                        trackLength
                    } else {
                        trackState.contentLength
                    }
            }
            else -> {
                // no-op, not downloaded or in progress
            }
        }
        expected += trackLength
    }
    return DownloadProgress.Progress(downloaded, expected)
}
