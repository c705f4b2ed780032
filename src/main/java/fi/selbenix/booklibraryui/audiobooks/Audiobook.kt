/*
 * Audiobook manages one downloadable audio book: its album and track metadata kept in a
 * TrackStore, the download of its tracks, and the states derived from them. createMetadata or
 * updateMetadata builds an Album and Tracks from item metadata and stores them. startDownload or
 * continueDownload then asks the store to download and subscribes to its progress stream, turning
 * each progress item into a loading state and events on `events`. Disk state is recomputed on
 * every read from the library's track store, while tables of contents from generateToc are cached
 * in latestToc and pushed on tocUpdate. invalidate completes both subjects and cancels the album
 * download, and guarded methods then return early.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.unsafeCast
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.Serializable
import java.net.URL

class Audiobook(
    val guid: Guid,
    tracks: List<Track>?,
    internal var album: Album?,
    private val trackStore: TrackStore,
    private val coverImageStore: CoverImageStore,
) {

    /**
     * Null until an album has been set by createMetadata or updateMetadata.
     */
    val version: Int? get() = album?.archiveVersion
    internal val kind: Kind? get() = album?.kind

    // States

    enum class PresentationState {
        UNPRESENTABLE,
        PRESENTABLE,
    }

    enum class DiskState {
        CREATED,
        UNDOWNLOADED,
        PARTIALLY_DOWNLOADED,
        DOWNLOADED,
    }

    /**
     * startOrContinueDownload seeds this with zero downloaded and the sum of track byteLengths, so
     * tracks of 100 and 250 bytes give (0, 350), and Progress items then replace it.
     */
    data class LoadingState(
        val totalBytesDownloaded: Long,
        val totalExpectedByteLength: Long,
    )

    // Events

    sealed class Event {
        object PresentationStateChanged : Event()
        object DiskStateChanged : Event()
        object LoadingStateChanged : Event()
        object LoadingStopped : Event()
        object LoadingSucceeded : Event()
        data class LoadingFailed(val error: Throwable) : Event()
    }

    /**
     * Subscribers only receive events emitted after they subscribe, on whichever thread posts
     * them, such as the progress stream's thread; invalidate completes it.
     */
    private val eventPublisher = PublishSubject.create<Event>()
    val events: Observable<Event> = eventPublisher

    // Tracks

    var tracks: List<Track> = tracks ?: emptyList()
        private set

    // State

    private var _loadingState: LoadingState? = null

    /**
     * Reads use the library's track store, not the injected one, so with no library every state is
     * null and a non-empty book reads as UNDOWNLOADED.
     */
    val diskState: DiskState
        get() {
            val diskState = if (tracks.isNotEmpty()) {
                when {
                    // Empty tracks are handled below, because all() on an empty list would wrongly
                    // report DOWNLOADED.
                    tracks.all { library?.trackStore?.state(it.guid) is TrackState.Downloaded } -> DiskState.DOWNLOADED
                    tracks.any { library?.trackStore?.state(it.guid) is TrackState.Downloaded } -> DiskState.PARTIALLY_DOWNLOADED
                    else -> DiskState.UNDOWNLOADED
                }.also { lastKnownDiskState = it }
            } else {
                DiskState.CREATED
            }

            return diskState
        }

    val loadingState: LoadingState?
        get() {
            RAssert.assert(!isInvalidated) { return null }
            return _loadingState
        }

    val presentationState: PresentationState
        get() {
            RAssert.assert(!isInvalidated) { return PresentationState.UNPRESENTABLE }
            return if (tracks.isNotEmpty()) {
                PresentationState.PRESENTABLE
            } else {
                PresentationState.UNPRESENTABLE
            }
        }

    val isValid: Boolean
        get() = !isInvalidated && tracks.isNotEmpty()

    @Suppress("MemberVisibilityCanBePrivate")
    internal val tocUpdate: Observable<Toc> get() = tocUpdateSubject
    private val tocUpdateSubject = PublishSubject.create<Toc>()

    // Internal

    private var isInvalidated = false
    private var progressDisposable: Disposable? = null
    /**
     * Written only by the diskState getter, so it holds the last value read;
     * updateStatesDueToDownloadProgress compares against it.
     */
    private var lastKnownDiskState = DiskState.CREATED
    /**
     * Set by every generateToc call and read by playbackInfoAtPosition for the per-file offsets.
     */
    internal var latestToc: Toc? = null

    // Lifecycle

    internal fun loadState() {
        // Must run off the main thread; a toc is built only once at least one track is downloaded,
        // and generateToc throws if the album is missing.
        Assertions.assertNotMainThread()

        when (this.diskState) {
            DiskState.PARTIALLY_DOWNLOADED, DiskState.DOWNLOADED -> {
                val toc = generateToc()
                latestToc = toc
            }
            else -> {
            }
        }
    }

    internal fun invalidate() {
        isInvalidated = true
        progressDisposable?.dispose()
        progressDisposable = null
        // Completing the subjects ends subscribers' streams, so events posted after this are not
        // delivered.
        tocUpdateSubject.onComplete()
        eventPublisher.onComplete()
        library?.trackStore?.cancelAlbumDownload(guid)
    }

    // Metadata

    fun createMetadata(
        items: List<ItemMetadata>,
        version: Int,
        title: String,
        author: String,
        coverUrl: URL?,
        kind: Kind,
    ): Boolean {
        // Creation is only for a fresh instance: not invalidated, no running download and no
        // tracks yet, since CREATED means the track list is empty.
        RAssert.assert(!isInvalidated) { return false }
        RAssert.assert(progressDisposable == null) { return false }
        RAssert.assert(diskState == DiskState.CREATED) { return false }

        // generateMetadata gives null when any item lacks a GUID, and then nothing is stored.
        val (album, tracks) = generateMetadata(items, version, title, author, coverUrl, kind) ?: run {
            Log.error { "Could not generate metadata." }
            return false
        }
        this.album = trackStore.setAlbum(album)
        this.tracks = trackStore.setTracks(tracks)

        if (coverUrl != null) {
            // A presentation change is posted whether the cover fetch succeeds or fails, so
            // observers can redraw either way.
            coverImageStore.fetchCoverImage(coverUrl).subscribe { _, error ->
                postOnChangedPresentationState()
                if (error != null) {
                    Log.error(error)
                }
            }
        }
        fetchTrackCoverImages(this.tracks)

        return true
    }

    fun updateMetadata(
        items: List<ItemMetadata>,
        version: Int,
        title: String,
        author: String,
        coverUrl: URL?,
        kind: Kind,
    ): Boolean {
        // Unlike createMetadata, this does not require the CREATED state or an idle download.
        RAssert.assert(!isInvalidated) { return false }

        val (album, tracks) = generateMetadata(items, version, title, author, coverUrl, kind) ?: run {
            Log.error { "Could not generate metadata." }
            return false
        }

        // Tracks no longer listed are deleted; with current A, B, C and new items B, C, D, only A
        // is deleted.
        val newTrackGuids = items.mapNotNull { it.guid }
        val trackGuidsToDelete = this.tracks.map { it.guid }.filterNot { newTrackGuids.contains(it) }
        trackStore.delete(guid, trackGuidsToDelete)

        this.album = trackStore.setAlbum(album)
        this.tracks = trackStore.setTracks(tracks)

        fetchTrackCoverImages(this.tracks)

        // The album was just stored, so generateToc's album check holds; the new toc also replaces
        // latestToc.
        val toc = generateToc()
        tocUpdateSubject.onNext(toc)
        return true
    }

    // Loading

    fun startDownload(token: String?) {
        // No disk-state or running-download check here; startOrContinueDownload disposes any
        // earlier progress subscription itself.
        RAssert.assert(album != null) { return }
        RAssert.assert(!isInvalidated) { return }
        startOrContinueDownload(token)
    }

    /**
     * Resumes only a partial download with no subscription running, fetching the album and track
     * covers again first.
     */
    fun continueDownload(token: String?) {
        RAssert.assert(!isInvalidated) { return }
        RAssert.assert(progressDisposable == null) { return }
        RAssert.assert(diskState == DiskState.PARTIALLY_DOWNLOADED) { return }

        val album = album ?: run {
            Log.error("No album, download hasn't been started?")
            return
        }

        album.coverImageUrl?.let { coverImageStore.fetchCoverImage(it) }
        fetchTrackCoverImages(tracks)

        startOrContinueDownload(token)
    }

    /**
     * Returns false with no side effects when there are no tracks, no album or no album GUID.
     */
    private fun startOrContinueDownload(token: String?): Boolean {
        if (tracks.isEmpty()) return false
        val album = album ?: return false
        val albumGuid = album.guid ?: return false
        val trackGuids = tracks.map { it.guid }.distinct()

        // The progress subscription below is set up even when this reports that no download
        // started.
        val downloadStarted = trackStore.downloadTracks(albumGuid.toString(), trackGuids, token)

        // A running progress subscription ends first, so only the new one reports.
        progressDisposable?.dispose()
        // doFinally runs on completion, error or disposal, clearing the loading state and the
        // stored disposable.
        val disposable = trackStore.progress(trackGuids).doFinally {
            _loadingState = null
            progressDisposable?.dispose()
            progressDisposable = null
        }.subscribeBy(
            onError = { error ->
                onDownloadError(error as Exception)
            },
            onNext = { downloadProgress ->
                when (downloadProgress) {
                    is DownloadProgress.Waiting -> {
                        // not used here
                    }
                    is DownloadProgress.TrackDownloaded -> {
                        // A finished track may change the disk state and each entry's offline
                        // flag, so both are refreshed.
                        updateStatesDueToDownloadProgress()
                    }
                    is DownloadProgress.AllTracksDownloaded -> {
                        // The loading state is cleared before the events so observers reading it
                        // see null along with the success.
                        _loadingState = null
                        postOnChangedDiskState()
                        postOnChangedLoadingState()
                        postOnSucceededLoading()
                    }
                    is DownloadProgress.Progress -> {
                        _loadingState = LoadingState(
                            downloadProgress.bytesDownloaded,
                            downloadProgress.bytesExpected)
                        postOnChangedLoadingState()
                    }
                    is DownloadProgress.DownloadFailed -> {
                        onDownloadError(downloadProgress.error)
                    }
                }
            }
        )
        progressDisposable = disposable

        // The initial loading state is set and posted after subscribing, counting zero bytes
        // loaded out of all tracks' byte lengths.
        var totalLoaded = 0L
        var totalToLoad = 0L
        for (track in tracks) {
            totalToLoad += track.byteLength
        }
        _loadingState = LoadingState(totalLoaded, totalToLoad)
        postOnChangedLoadingState()

        return downloadStarted
    }

    fun stopLoading(stopPlayer: Boolean) {
        RAssert.assert(!isInvalidated) { return }
        // Stopping requires a running progress subscription; otherwise it returns early.
        RAssert.assert(progressDisposable != null) { return }

        library?.trackStore?.cancelAlbumDownload(guid)

        // Disposing fires the doFinally block above, which clears the same fields again.
        progressDisposable?.dispose()
        progressDisposable = null
        _loadingState = null

        if (stopPlayer) {
            stopPlayerIfNeeded()
        }

        postOnChangedLoadingState()
        postOnStoppedLoading()
    }

    /**
     * Serves both a stream error and a DownloadFailed item; a disk-state event is posted since
     * some tracks may already be stored.
     */
    private fun onDownloadError(error: Throwable) {
        Log.error("Failed", error)
        _loadingState = null
        postOnChangedDiskState()
        postOnChangedLoadingState()
        postOnFailedLoading(error)
    }

    /**
     * Reading diskState updates lastKnownDiskState, so with three tracks the first download posts
     * UNDOWNLOADED to PARTIALLY_DOWNLOADED, the second posts nothing and the third posts
     * DOWNLOADED.
     */
    private fun updateStatesDueToDownloadProgress() {
        val previousDiskState = lastKnownDiskState
        val currentDiskState = diskState

        if (currentDiskState != previousDiskState) {
            postOnChangedDiskState()
        }

        val toc = generateToc()
        tocUpdateSubject.onNext(toc)
    }

    // Player

    private fun stopPlayerIfNeeded() {
        val library = library ?: return
        // The player is invalidated only when one exists for this book and has a current toc
        // entry.
        if (library.hasAudiobookPlayer(this)) {
            val audiobookPlayer = library.audiobookPlayer(this)
            if (audiobookPlayer.currentTocEntry != null) {
                audiobookPlayer.invalidate()
            }
        }
    }

    /**
     * Returns null unless the book is presentable, meaning not invalidated and with tracks;
     * position and metadata extras are added only when given.
     */
    fun intentForPlayerActivity(
        context: Context,
        position: Position?,
        metadata: Metadata? = null,
    ) = if (presentationState == PresentationState.PRESENTABLE) {
        Intent(context, AudiobookPlayerActivity::class.java).apply {
            putExtra("guid", guid.toString())

            if (position != null) {
                putExtra("audio_start_position_key", position as Parcelable)
            }

            if (metadata != null) {
                putExtra("metadata", PlaybackMetadata.from(metadata) as Serializable)
            }
        }
    } else {
        null
    }

    // Utilities

    private fun generateMetadata(
        items: List<ItemMetadata>,
        version: Int,
        title: String,
        author: String,
        coverUrl: URL?,
        kind: Kind,
    ): Pair<Album, List<Track>>? {
        // Because map's lambda is inline, `return error(...)` inside it exits generateMetadata
        // entirely, so one bad item yields null.
        fun error(message: String): Pair<Album, List<Track>>? {
            Log.error { message }
            return null
        }

        // Tracks keep item order; the artist falls back to the author when ifNotNullOrBlank gives
        // null, and every track is linked to this book's GUID.
        val tracks = items.map { itemMetadata ->
            val track = Track(
                guid = itemMetadata.guid ?: return error("No track GUID: $itemMetadata"),
                title = itemMetadata.title.ifNotNullOrBlank(),
                artist = itemMetadata.artist.ifNotNullOrBlank() ?: author,
                byteLength = itemMetadata.byteLength,
                duration = itemMetadata.duration,
                kind = kind,
                version = version,
                coverImageUrl = itemMetadata.coverImageUrl,
                baseAlbumGuids = setOf(guid),
                audioAsset = itemMetadata.audioAsset,
            )
            track
        }

        val album = Album(
            guid = guid,
            artist = author,
            title = title,
            kind = kind,
            coverImageUrl = coverUrl,
            archiveVersion = version,
            trackGuids = tracks.map { it.guid })
        return album to tracks
    }

    /**
     * Throws IllegalStateException when no album is set; the info's flag is true only for
     * Kind.MUSIC.
     */
    internal fun generateToc(): Toc {
        check(album != null)
        val entries = generateTocEntries(tracks)
        return Toc(
            guidString = guid.toString(),
            coverImageFile = album?.coverImageUrl?.let(coverImageStore::coverImageFile),
            coverImageUrl = album?.coverImageUrl,
            info = AudiobookInfo(
                album?.title!!,
                album?.artist!!,
                album?.kind == Kind.MUSIC,
            ),
            entries = entries,
        ).also {
            latestToc = it
        }
    }

    /**
     * Entry index is the track's position in the list; offline availability is read from the
     * library's track store per track.
     */
    private fun generateTocEntries(tracks: List<Track>): List<TocEntry> =
        tracks.mapIndexed { index, track ->
            TocEntry(
                duration = track.duration,
                title = track.title,
                artist = track.artist,
                index = index,
                guid = track.guid,
                coverImageFile = track.coverImageUrl?.let(coverImageStore::coverImageFile),
                coverImageUrl = track.coverImageUrl,
                isAvailableOffline = library?.trackStore?.state(track.guid) == TrackState.Downloaded,
            )
        }

    /**
     * Each distinct cover URL is fetched once; the zipped result is used only for a debug log
     * line.
     */
    private fun fetchTrackCoverImages(tracks: List<Track>) {
        val urls = tracks.mapNotNull { it.coverImageUrl }.distinct()
        if (urls.isNotEmpty()) {
            Single.zip(urls.map { coverImageStore.fetchCoverImage(it) }) { images ->
                images.map { it.unsafeCast<File>() }
            }
                .subscribeBy(onSuccess = { files ->
                    Log.debug("Fetched ${files.size} images")
                })
        }
    }

    /**
     * Looked up from Provider on every access and may be null, which the callers above tolerate
     * with safe calls.
     */
    private val library: AudiobookLibrary?
        get() = Provider.audiobookLibrary.get()

    // Audiobook position

    fun playbackInfoAtPosition(position: Position): PositionPlaybackInfo =
        when (diskState) {
            // Every state except CREATED yields a playback position; with no cached toc the offset
            // is simply positionInFile.
            DiskState.DOWNLOADED, DiskState.PARTIALLY_DOWNLOADED, DiskState.UNDOWNLOADED -> {
                val toc = latestToc
                var fullOffset = 0
                if (position.fileIndex > 0 && toc != null && position.fileIndex < toc.entries.size) {
                    // Adds up the entries before the file as duration * 1000. Example: fileIndex 2
                    // with durations 60 and 120 gives 180000 + positionInFile. fileIndex 0 or out
                    // of range, or no toc, gives an offset of 0.
                    for (tocEntry in toc.entries.take(position.fileIndex)) {
                        fullOffset += tocEntry.duration * 1000
                    }
                }
                PositionPlaybackAvailable(fullOffset + position.positionInFile)
            }
            else -> {
                PositionPlaybackNotAvailable
            }
        }

    // Events

    private fun postOnChangedPresentationState() {
        eventPublisher.onNext(Event.PresentationStateChanged)
    }

    private fun postOnChangedDiskState() {
        eventPublisher.onNext(Event.DiskStateChanged)
    }

    private fun postOnChangedLoadingState() {
        eventPublisher.onNext(Event.LoadingStateChanged)
    }

    private fun postOnStoppedLoading() {
        eventPublisher.onNext(Event.LoadingStopped)
    }

    private fun postOnSucceededLoading() {
        eventPublisher.onNext(Event.LoadingSucceeded)
    }

    private fun postOnFailedLoading(error: Throwable) {
        eventPublisher.onNext(Event.LoadingFailed(error))
    }
}
