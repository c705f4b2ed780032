package fi.selbenix.booklibraryui.playlists

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.common.Guid
import fi.selbenix.common.extensions.token
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

/**
 * Starts and stops the offline download of one playlist and reports its progress. dispose must
 * be called when it is no longer used.
 */
class PlaylistDownloadManager(
    private val playlistStore: PlaylistStore,
    private val playlistGuid: Guid,
) {
    enum class Event {
        DownloadError,
        DownloadStateChanged,
    }

    private val disposables = CompositeDisposable()
    private val eventSubject = PublishSubject.create<Event>()

    val events: Observable<Event> = eventSubject

    val downloadState: PlaylistDownloadState?
        get() = playlistStore.downloadState(playlistGuid)

    init {
        playlistStore.audiobookEvents(playlistGuid)?.subscribeBy(onNext = { event ->
            when (event) {
                is Audiobook.Event.LoadingFailed -> eventSubject.onNext(Event.DownloadError)
                else -> eventSubject.onNext(Event.DownloadStateChanged)
            }
        })?.disposeIn(disposables)
    }

    /**
     * Starts, continues or stops the download, like PlaylistStore.download. Fails when no token
     * can be had.
     */
    fun toggleDownload(): Single<DownloadStartResult> =
        Provider.tokenProvider.token(
            TokenProvider.RequestReason.NoToken(playlistGuid.uuid),
            TokenProvider.TokenRequestTrigger.PROTECTED_AUDIO,
        ).map { token ->
            val value = token.value ?: throw IllegalStateException("No token for playlist download")
            playlistStore.download(playlistGuid, value)
        }

    fun dispose() {
        disposables.dispose()
    }
}
