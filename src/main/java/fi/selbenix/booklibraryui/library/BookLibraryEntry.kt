/*
 * Wraps one library item, identified by its guid, and exposes the download and presentation state
 * of its epub, audiobook and edition formats. The epub, audiobook and editions objects are fetched
 * from the Delegate on every read, so the state getters follow whatever the delegate holds at that
 * moment. Each start method either reports completion at once, stops a load that is already
 * running, or builds a BookDownload. That download's listener updates a per-format "getting
 * download info" flag, clears the stored download when the load ends, and publishes LoadingEvents.
 * Events go through a shared flow with no replay, so a subscriber only sees events emitted after
 * it starts collecting.
 */
package fi.selbenix.booklibraryui.library

import android.content.Context
import android.content.Intent

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.BooksEdition
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackInfo
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackNotAvailable
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.download.BookDownload
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.editions.Editions
import fi.selbenix.editions.OpenError

import java.util.UUID

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * A BookLibraryEntry represents a single book entry in the book library.
 * Backed by the lower level library types [Book], [Audiobook] and [BooksEdition],
 * allows monitoring the download/presentation state and initiating openings and download actions.
 */
public class BookLibraryEntry internal constructor(
    private val delegate: Delegate,
    override val guid: Guid,
    editionsId: UUID?,
    public val secondaryGuid: Guid?,
    override val kind: MediaKind,
) : Item {

    /**
     * With replay 0 and one extra slot that drops the oldest value, emit never suspends. An event
     * emitted while nobody collects is lost, and a slow collector can miss an older event, so
     * subscribers should re-read the state getters rather than count events.
     */
    private val loadingEventPublisher = MutableSharedFlow<LoadingEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    public val loadingEvents: SharedFlow<LoadingEvent> = loadingEventPublisher.asSharedFlow()

    /**
     * Built once from the constructor id. It is null when editionsId is null, and then the edition
     * paths report not found or do nothing.
     */
    public val edition: BooksEdition? = editionsId?.let { BooksEdition(it) }

    /**
     * Not cached: each access asks the delegate, so two reads inside one method may return
     * different objects.
     */
    private val epub: Book?
        get() = delegate.epub(guid)

    private val audiobook: Audiobook?
        get() = delegate.audiobook(guid)

    private val editions: Editions?
        get() = delegate.editions()

    public val isMusic: Boolean
        get() = kind == MediaKind.ALBUM || kind == MediaKind.PLAYLIST

    /**
     * Pairs the delegate's current epub with the in-flight flag, so the state can reflect the gap
     * between onDownloadWillStart and the next listener callback.
     */
    public val epubState: State
        get() = BookLibraryEntryState.epubState(
            epub = epub,
            isGettingEpubDownloadInfo = isGettingEpubDownloadInfo,
        )

    public val audiobookState: State
        get() = BookLibraryEntryState.audiobookState(
            audiobook = audiobook,
            isGettingAudiobookDownloadInfo = isGettingAudiobookDownloadInfo,
        )

    /**
     * Unlike the other two formats, this also uses the stored editionDownload, which exists only
     * while this entry has an edition load running.
     */
    public val editionState: State
        get() = BookLibraryEntryState.editionState(
            edition = edition,
            editions = editions,
            isGettingEditionDownloadInfo = isGettingEditionDownloadInfo,
            editionDownload = editionDownload,
        )

    public val epubPresentationState: PresentationState
        get() = BookLibraryEntryState.epubPresentationState(epub)

    public val audiobookPresentationState: PresentationState
        get() = BookLibraryEntryState.audiobookPresentationState(audiobook)

    public val editionPresentationState: PresentationState
        get() = BookLibraryEntryState.editionPresentationState(edition, editions)

    public val epubLoadingState: Book.LoadingState?
        get() = epub?.loadingState

    public val audiobookLoadingState: Audiobook.LoadingState?
        get() = audiobook?.loadingState

    /**
     * Read from the stored editionDownload rather than from editions. It is null when no edition
     * load was started here, and after that load completes, stops or fails.
     */
    public val editionLoadingState: BooksEdition.LoadingState?
        get() = editionDownload?.editionLoadingState

    /**
     * Download percentage of each format, from 0 to 100; null while it is not loading or its size
     * is not known yet.
     */
    public val epubDownloadProgress: Int?
        get() = epubLoadingState?.let { percentage(it.bytesDownloaded, it.expectedByteLength) }

    public val audiobookDownloadProgress: Int?
        get() = audiobookLoadingState?.let { percentage(it.totalBytesDownloaded, it.totalExpectedByteLength) }

    public val editionDownloadProgress: Int?
        get() = editionLoadingState?.let { percentage(it.downloadedBytes, it.expectedTotalBytes) }

    /**
     * Integer math in Long, truncated toward zero. For example, 512 of 2048 bytes gives 51200 /
     * 2048 = 25, and 1 of 3 gives 33. A zero or negative expected size returns null instead of
     * dividing.
     */
    private fun percentage(downloadedBytes: Long, expectedBytes: Long): Int? =
        if (expectedBytes > 0) (downloadedBytes * 100 / expectedBytes).toInt() else null

    /**
     * Any epub or audiobook state other than NOT_CREATED counts, including UNDOWNLOADED. Otherwise
     * the answer depends on whether the edition id is among the downloaded editions.
     */
    public val isAnythingOnDisk: Boolean
        get() {
            if (epubState != State.NOT_CREATED || audiobookState != State.NOT_CREATED) {
                return true
            }
            // If editions is null, the null chain falls back to false.
            return editions?.downloadedEditionsProvider?.downloadedEditions()?.any {
                it.id == edition?.uuid
            } ?: false
        }

    /**
     * Only DOWNLOADED counts for epub and audiobook. The edition check is the same
     * downloaded-editions lookup that isAnythingOnDisk uses.
     */
    public val isAnythingFullyDownloaded: Boolean
        get() {
            if (epubState == State.DOWNLOADED || audiobookState == State.DOWNLOADED) {
                return true
            }

            return editions?.downloadedEditionsProvider?.downloadedEditions()?.any {
                it.id == edition?.uuid
            } ?: false
        }

    /**
     * Only the requested formats are checked, and other BookType values are ignored. For example,
     * EPUB and AUDIOBOOK with states DOWNLOADED and DOWNLOADING gives false. An empty collection
     * gives true, because all() on an empty set is true.
     */
    public fun isDownloaded(bookTypes: Collection<BookType>): Boolean {
        val states = LinkedHashSet<State>()
        if (bookTypes.contains(BookType.EPUB)) {
            states += epubState
        }
        if (bookTypes.contains(BookType.AUDIOBOOK)) {
            states += audiobookState
        }
        if (bookTypes.contains(BookType.EDITION)) {
            states += editionState
        }

        return states.all { it == State.DOWNLOADED }
    }

    /**
     * Each operand calls a state getter, so up to three delegate lookups happen before a result is
     * known.
     */
    public val isAnythingDownloading: Boolean
        get() = epubState == State.DOWNLOADING ||
            audiobookState == State.DOWNLOADING ||
            editionState == State.DOWNLOADING

    /**
     * Null while the delegate has no epub for this guid.
     */
    public fun epubIntent(context: Context): Intent? {
        return epub?.intentForReadingActivity(context)
    }

    public fun existingAudiobookPlayer(): AudiobookPlayer? {
        return audiobook?.let { delegate.existingAudiobookPlayer(it) }
    }

    /**
     * Null while no audiobook exists. position and metadata are passed to the player intent
     * unchanged.
     */
    public fun audiobookIntent(context: Context, position: Position? = null, metadata: Metadata? = null): Intent? {
        return audiobook?.intentForPlayerActivity(context, position, metadata)
    }

    /**
     * Completion receives EDITION_NOT_FOUND in three cases: editions or their edition provider are unavailable, the entry
     * has no edition id, or the provider returns no edition for that id.
     */
    public fun openEdition(context: Context, completion: (OpenError?) -> Unit) {
        // Read once into a local variable so that every later step uses the same Editions
        // instance.
        val editions = delegate.editions()
        if (editions == null) {
            completion(OpenError.EDITION_NOT_FOUND)
            return
        }

        val editionId = edition?.uuid
        if (editionId == null) {
            completion(OpenError.EDITION_NOT_FOUND)
            return
        }

        val editionProvider = editions.editionProvider
        if (editionProvider == null) {
            completion(OpenError.EDITION_NOT_FOUND)
            return
        }

        // The lookup answers through a callback, so completion may run after this method has
        // returned. When an edition is found, completion is handed to the presenter instead of
        // being called here.
        editionProvider.edition(editionId) { edition ->
            edition?.let {
                editions.editionPresenter.openEdition(edition, context, completion)
            } ?: completion(OpenError.EDITION_NOT_FOUND)
        }
    }

    /**
     * Each flag is set only by its format's onDownloadWillStart. It is cleared by every other
     * listener callback and by the matching stop method, and the state getters read it.
     */
    private var isGettingEpubDownloadInfo = false
    private var isGettingAudiobookDownloadInfo = false
    private var isGettingEditionDownloadInfo = false

    /**
     * A DOWNLOADED epub emits LoadCompleted without any download. If the delegate cannot create an
     * epub, LoadStartFailed is emitted.
     */
    public fun startLoadingEpub(metadata: Metadata, userInfo: Any? = null) {
        val epub = delegate.getOrCreateEpub(guid)
        if (epub == null) {
            notifyOnLoadStartFailed(BookType.EPUB, userInfo)
            return
        }

        when (epub.diskState) {
            Book.DiskState.DOWNLOADED -> {
                notifyOnLoadCompleted(BookType.EPUB, userInfo)
            }
            Book.DiskState.UNDOWNLOADED -> {
                startDownloadingEpub(epub, metadata, userInfo)
            }
            Book.DiskState.PARTIALLY_DOWNLOADED -> {
                // A partially downloaded epub with an active load is stopped rather than
                // restarted, so calling this again acts as a toggle. No event is emitted from here
                // in that case.
                if (epub.loadingState != null) {
                    epub.stopLoading()
                } else {
                    startDownloadingEpub(epub, metadata, userInfo)
                }
            }
        }
    }

    /**
     * Holds the running download for each format. Terminal listener callbacks and the stop methods
     * set these back to null.
     */
    private var epubDownload: BookDownload? = null
    private var audiobookDownload: BookDownload? = null
    private var editionDownload: BookDownload? = null

    private fun startDownloadingEpub(epub: Book, metadata: Metadata, userInfo: Any?) {
        // The download is stored in the field (also) before startDownload runs. A callback fired
        // during startDownload therefore sees the field set, and a terminal callback's reset to
        // null is not overwritten afterward.
        BookDownload(
            guid = guid,
            kind = kind,
            downloadRequirements = delegate.downloadRequirements(),
            metadata = metadata,
            epub = epub,
            listener = object : BookDownload.Listener {
                override fun onDownloadWillStart() {
                    isGettingEpubDownloadInfo = true
                    notifyOnLoadWillStart(BookType.EPUB, userInfo)
                }

                override fun onDownloadDidStart(book: Any) {
                    isGettingEpubDownloadInfo = false
                    notifyOnLoadDidStart(BookType.EPUB, userInfo)
                }

                // Deletes the outdated Book and asks the delegate for a fresh one with the same
                // guid, which is returned to the download. checkNotNull throws
                // IllegalStateException if the delegate cannot create it.
                override fun onVersionUpdated(book: Any): Book {
                    isGettingEpubDownloadInfo = false
                    delegate.deleteEpub(book as Book)
                    return checkNotNull(delegate.getOrCreateEpub(guid)) { "could not create epub" }
                }

                override fun onDownloadProgress() {
                    isGettingEpubDownloadInfo = false
                    notifyOnDownloadProgress(BookType.EPUB, userInfo)
                }

                override fun onChangedPresentationState() {
                    isGettingEpubDownloadInfo = false
                    notifyOnChangedPresentationState(BookType.EPUB, userInfo)
                }

                override fun onDownloadCompleted() {
                    isGettingEpubDownloadInfo = false
                    epubDownload = null
                    notifyOnLoadCompleted(BookType.EPUB, userInfo)
                }

                override fun onDownloadStopped() {
                    isGettingEpubDownloadInfo = false
                    epubDownload = null
                    notifyOnLoadStopped(BookType.EPUB, userInfo)
                }

                override fun onDownloadFailed(failureReason: FailureReason) {
                    isGettingEpubDownloadInfo = false
                    epubDownload = null
                    notifyOnLoadFailed(BookType.EPUB, userInfo, failureReason)
                }
            },
        ).also { download ->
            epubDownload = download
        }.startDownload()
    }

    /**
     * Follows the same branches as the epub path. CREATED and UNDOWNLOADED both start a full
     * download, and a partial download with an active load is stopped.
     */
    public fun startLoadingAudiobook(metadata: Metadata, userInfo: Any? = null) {
        val audiobook = delegate.getOrCreateAudiobook(guid)
        if (audiobook == null) {
            notifyOnLoadStartFailed(BookType.AUDIOBOOK, userInfo)
            return
        }

        when (audiobook.diskState) {
            Audiobook.DiskState.DOWNLOADED -> {
                notifyOnLoadCompleted(BookType.AUDIOBOOK, userInfo)
            }
            Audiobook.DiskState.CREATED, Audiobook.DiskState.UNDOWNLOADED -> {
                startLoadingAudiobook(metadata, audiobook, downloadFullAudiobook = true, userInfo = userInfo)
            }
            Audiobook.DiskState.PARTIALLY_DOWNLOADED -> {
                if (audiobook.loadingState != null) {
                    // stopPlayer = false is passed when the toggle stops an in-progress audiobook
                    // load.
                    audiobook.stopLoading(stopPlayer = false)
                } else {
                    startLoadingAudiobook(metadata, audiobook, downloadFullAudiobook = true, userInfo = userInfo)
                }
            }
        }
    }

    /**
     * Streaming skips the disk-state check, sets downloadFullAudiobook to false and emits events
     * with a null userInfo.
     */
    public fun startLoadingAudiobookForStreaming(metadata: Metadata) {
        val audiobook = delegate.getOrCreateAudiobook(guid)
        if (audiobook == null) {
            notifyOnLoadStartFailed(BookType.AUDIOBOOK, null)
            return
        }
        startLoadingAudiobook(metadata, audiobook, downloadFullAudiobook = false, userInfo = null)
    }

    private fun startLoadingAudiobook(metadata: Metadata, audiobook: Audiobook, downloadFullAudiobook: Boolean, userInfo: Any?) {
        // Only one audiobook download runs at a time. A second request is logged and ignored, and
        // no event is emitted for it.
        if (audiobookDownload != null) {
            Log.debug { "Already loading" }
            return
        }


        BookDownload(
            guid = guid,
            kind = kind,
            downloadRequirements = delegate.downloadRequirements(),
            metadata = metadata,
            audiobook = audiobook,
            downloadFullAudiobook = downloadFullAudiobook,
            listener = object : BookDownload.Listener {
                override fun onDownloadWillStart() {
                    isGettingAudiobookDownloadInfo = true
                    notifyOnLoadWillStart(BookType.AUDIOBOOK, userInfo)
                }

                override fun onDownloadDidStart(book: Any) {
                    isGettingAudiobookDownloadInfo = false
                    notifyOnLoadDidStart(BookType.AUDIOBOOK, userInfo)
                    // The cast assumes the download passes an Audiobook. If it is already
                    // PRESENTABLE, a presentation-changed event follows LoadDidStart right away,
                    // so listeners do not have to wait for a separate callback.
                    if ((book as Audiobook).presentationState == Audiobook.PresentationState.PRESENTABLE) {
                        notifyOnChangedPresentationState(BookType.AUDIOBOOK, userInfo)
                    }
                }

                override fun onVersionUpdated(book: Any): Audiobook {
                    isGettingAudiobookDownloadInfo = false
                    delegate.deleteAudiobook(book as Audiobook)
                    // Recreates the audiobook using book.guid, which is the guid of the object
                    // being replaced, not the entry's own guid field.
                    return checkNotNull(delegate.getOrCreateAudiobook(book.guid)) { "could not create audiobook" }
                }

                override fun onDownloadProgress() {
                    isGettingAudiobookDownloadInfo = false
                    notifyOnDownloadProgress(BookType.AUDIOBOOK, userInfo)
                }

                override fun onChangedPresentationState() {
                    isGettingAudiobookDownloadInfo = false
                    notifyOnChangedPresentationState(BookType.AUDIOBOOK, userInfo)
                }

                override fun onDownloadCompleted() {
                    isGettingAudiobookDownloadInfo = false
                    // Unlike the epub and edition paths, the audiobook download is disposed as
                    // well as cleared when the load ends.
                    disposeAudiobookDownload()
                    notifyOnLoadCompleted(BookType.AUDIOBOOK, userInfo)
                }

                override fun onDownloadStopped() {
                    isGettingAudiobookDownloadInfo = false
                    disposeAudiobookDownload()
                    notifyOnLoadStopped(BookType.AUDIOBOOK, userInfo)
                }

                override fun onDownloadFailed(failureReason: FailureReason) {
                    isGettingAudiobookDownloadInfo = false
                    disposeAudiobookDownload()
                    notifyOnLoadFailed(BookType.AUDIOBOOK, userInfo, failureReason)
                }
            },
        ).also { download ->
            audiobookDownload = download
        }.startDownload()
    }

    /**
     * Calls dispose only when a download is stored, and always clears the field afterward.
     */
    private fun disposeAudiobookDownload() {
        audiobookDownload?.dispose()
        audiobookDownload = null
    }

    /**
     * If editions is unavailable, LoadStartFailed is emitted. An already downloaded edition
     * completes at once without fetching download info.
     */
    public fun startLoadingEdition(metadata: Metadata, userInfo: Any? = null) {
        val editions = editions
        if (editions == null) {
            notifyOnLoadStartFailed(BookType.EDITION, userInfo)
            return
        }

        // When edition is null, the comparison is against a null uuid.
        if (editions.downloadedEditionsProvider.downloadedEditions().any { it.id == edition?.uuid }) {
            // the edition is already downloaded, no need to get downloadInfo
            notifyOnLoadCompleted(BookType.EDITION, userInfo)
            return
        }

        // Edition downloads are not checked against an existing editionDownload first, so a new
        // call replaces the stored reference.
        BookDownload(
            guid = guid,
            kind = kind,
            downloadRequirements = delegate.downloadRequirements(),
            metadata = metadata,
            edition = edition,
            editions = editions,
            listener = object : BookDownload.Listener {

                override fun onDownloadWillStart() {
                    isGettingEditionDownloadInfo = true
                    notifyOnLoadWillStart(BookType.EDITION, userInfo)
                }

                override fun onDownloadDidStart(book: Any) {
                    isGettingEditionDownloadInfo = false
                    notifyOnLoadDidStart(BookType.EDITION, userInfo)
                }

                // For editions, the same object is returned unchanged and nothing is deleted.
                override fun onVersionUpdated(book: Any): Any {
                    isGettingEditionDownloadInfo = false
                    return book
                }

                override fun onDownloadProgress() {
                    isGettingEditionDownloadInfo = false
                    notifyOnDownloadProgress(BookType.EDITION, userInfo)
                }

                override fun onChangedPresentationState() {
                    isGettingEditionDownloadInfo = false
                    notifyOnChangedPresentationState(BookType.EDITION, userInfo)
                }

                override fun onDownloadCompleted() {
                    isGettingEditionDownloadInfo = false
                    editionDownload = null
                    notifyOnLoadCompleted(BookType.EDITION, userInfo)
                }

                override fun onDownloadStopped() {
                    isGettingEditionDownloadInfo = false
                    editionDownload = null
                    notifyOnLoadStopped(BookType.EDITION, userInfo)
                }

                override fun onDownloadFailed(failureReason: FailureReason) {
                    isGettingEditionDownloadInfo = false
                    editionDownload = null
                    notifyOnLoadFailed(BookType.EDITION, userInfo, failureReason)
                }
            },
        ).also { download ->
            editionDownload = download
        }.startDownload()
    }

    /**
     * The flag and the field are both reset here, whatever cancel does. When nothing is running,
     * the safe call skips cancel.
     */
    public fun stopLoadingEpub() {
        isGettingEpubDownloadInfo = false
        epubDownload?.cancel()
        epubDownload = null
    }

    /**
     * Cancel runs first, then disposeAudiobookDownload disposes the same download and clears the
     * field.
     */
    public fun stopLoadingAudiobook() {
        isGettingAudiobookDownloadInfo = false
        audiobookDownload?.cancel()
        disposeAudiobookDownload()
    }

    public fun stopLoadingEdition() {
        isGettingEditionDownloadInfo = false
        editionDownload?.cancel()
        editionDownload = null
    }

    /**
     * Stops epub, then audiobook, then edition. A format with nothing running is left unchanged.
     */
    public fun stopLoading() {
        stopLoadingEpub()
        stopLoadingAudiobook()
        stopLoadingEdition()
    }

    /**
     * Deletes by guid through the delegate. No running epub download is stopped here.
     */
    public fun deleteEpub() {
        delegate.deleteEpub(guid)
    }

    public fun deleteAudiobook() {
        delegate.deleteAudiobook(guid)
    }

    /**
     * Does nothing when the entry has no edition id.
     */
    public fun deleteEdition() {
        edition?.let { edition ->
            delegate.deleteEdition(edition)
        }
    }

    public fun delete() {
        delegate.delete(guid)
    }

    /**
     * Returns PositionPlaybackNotAvailable when there is no audiobook, or when the audiobook
     * returns null for the position.
     */
    public fun playbackInfoAtPosition(position: Position): PositionPlaybackInfo {
        audiobook?.let { audiobook ->
            return audiobook.playbackInfoAtPosition(position) ?: PositionPlaybackNotAvailable
        }

        return PositionPlaybackNotAvailable
    }

    private fun notifyOnLoadStartFailed(type: BookType, userInfo: Any?) {
        val event = LoadingEvent.LoadStartFailed(this, type, userInfo)
        emit(event)
    }

    private fun notifyOnLoadWillStart(type: BookType, userInfo: Any?) {
        val event = LoadingEvent.LoadWillStart(this, type, userInfo)
        emit(event)
    }

    private fun notifyOnLoadDidStart(type: BookType, userInfo: Any?) {
        val event = LoadingEvent.LoadDidStart(this, type, userInfo)
        emit(event)
    }

    private fun notifyOnDownloadProgress(type: BookType, userInfo: Any?) {
        val event = LoadingEvent.DownloadProgress(this, type, userInfo)
        emit(event)
    }

    private fun notifyOnChangedPresentationState(type: BookType, userInfo: Any?) {
        val event = LoadingEvent.ChangedPresentationState(this, type, userInfo)
        emit(event)
    }

    private fun notifyOnLoadCompleted(type: BookType, userInfo: Any?) {
        val event = LoadingEvent.LoadCompleted(this, type, userInfo)
        emit(event)
    }

    private fun notifyOnLoadStopped(type: BookType, userInfo: Any?) {
        val event = LoadingEvent.LoadStopped(this, type, userInfo)
        emit(event)
    }

    private fun notifyOnLoadFailed(type: BookType, userInfo: Any?, failureReason: FailureReason) {
        val event = LoadingEvent.LoadFailed(this, type, userInfo, failureReason)
        emit(event)
    }

    /**
     * Each event is emitted from a coroutine launched on Scopes.main, so the notify methods return
     * without waiting for collectors.
     */
    private fun emit(event: LoadingEvent) {
        Scopes.main.launchWithOuterScope {
            loadingEventPublisher.emit(event)
        }
    }

    /**
     * Every event carries the entry, the format and the caller's userInfo, which is passed through
     * unchanged from the start call. Only LoadFailed adds a reason.
     */
    public sealed interface LoadingEvent {
        public val bookLibraryEntry: BookLibraryEntry
        public val type: BookType
        public val userInfo: Any?

        public data class LoadStartFailed(
            override val bookLibraryEntry: BookLibraryEntry,
            override val type: BookType,
            override val userInfo: Any?,
        ) : LoadingEvent

        public data class LoadWillStart(
            override val bookLibraryEntry: BookLibraryEntry,
            override val type: BookType,
            override val userInfo: Any?,
        ) : LoadingEvent

        public data class LoadDidStart(
            override val bookLibraryEntry: BookLibraryEntry,
            override val type: BookType,
            override val userInfo: Any?,
        ) : LoadingEvent

        public data class DownloadProgress(
            override val bookLibraryEntry: BookLibraryEntry,
            override val type: BookType,
            override val userInfo: Any?,
        ) : LoadingEvent

        public data class ChangedPresentationState(
            override val bookLibraryEntry: BookLibraryEntry,
            override val type: BookType,
            override val userInfo: Any?,
        ) : LoadingEvent

        public data class LoadCompleted(
            override val bookLibraryEntry: BookLibraryEntry,
            override val type: BookType,
            override val userInfo: Any?,
        ) : LoadingEvent

        public data class LoadStopped(
            override val bookLibraryEntry: BookLibraryEntry,
            override val type: BookType,
            override val userInfo: Any?,
        ) : LoadingEvent

        public data class LoadFailed(
            override val bookLibraryEntry: BookLibraryEntry,
            override val type: BookType,
            override val userInfo: Any?,
            val failureReason: FailureReason,
        ) : LoadingEvent
    }

    /**
     * Supplies and deletes the underlying objects. The entry keeps only the running downloads,
     * never the epub, audiobook or editions objects themselves.
     */
    public interface Delegate {
        public fun downloadRequirements(): BookDownload.DownloadRequirements
        public fun epub(guid: Guid): Book?
        public fun audiobook(guid: Guid): Audiobook?
        public fun editions(): Editions?

        public fun getOrCreateEpub(guid: Guid): Book?
        public fun getOrCreateAudiobook(guid: Guid): Audiobook?

        public fun existingAudiobookPlayer(audiobook: Audiobook): AudiobookPlayer?

        public fun deleteEpub(guid: Guid)
        /**
         * Overload taking the Book itself, used when a version update replaces the epub.
         */
        public fun deleteEpub(epub: Book)
        public fun deleteAudiobook(guid: Guid)
        public fun deleteAudiobook(audiobook: Audiobook)
        public fun deleteEdition(edition: BooksEdition)
        public fun delete(guid: Guid)
    }

    public enum class State {
        NOT_CREATED,
        UNDOWNLOADED,
        PARTIALLY_DOWNLOADED,
        DOWNLOADING,
        DOWNLOADED,
    }

    public enum class PresentationState {
        NOT_PRESENTABLE,
        PRESENTABLE,
    }

    /**
     * Every state getter is read here, so one call makes several delegate lookups.
     */
    override fun toString(): String {
        return "BookLibraryEntry(" +
            "guid=$guid, " +
            "epubState=$epubState, " +
            "epubLoadingState=$epubLoadingState, " +
            "epubPresentationState=$epubPresentationState, " +
            "audiobookState=$audiobookState, " +
            "audiobookLoadingState=$audiobookLoadingState, " +
            "audiobookPresentationState=$audiobookPresentationState, " +
            "editionState=$editionState, " +
            "editionLoadingState=$editionLoadingState, " +
            "editionPresentationState=$editionPresentationState" +
            ")"
    }

    public companion object {
        /**
         * True for PARTIALLY_DOWNLOADED, DOWNLOADING and DOWNLOADED. False for null, NOT_CREATED
         * and UNDOWNLOADED.
         */
        public fun isOnDisk(state: State?): Boolean {
            return state != null && state != State.NOT_CREATED && state != State.UNDOWNLOADED
        }
    }
}
