/*
 * Tracks the user's library as a map of entries keyed by guid, over an epub library, an audiobook
 * library and, when an editions context is given, an editions library. Entries reach back into
 * this class through a shared delegate, so their lookups, creations and deletions run through the
 * private methods here. Those methods emit on a shared flow whenever content changes. Entries are
 * empty until load() runs; libraryLoaded succeeds after the first successful load.
 */
package fi.selbenix.booklibraryui.library

import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.BookLibraryUrlProvider
import fi.selbenix.booklibraryui.BooksEdition
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookLibrary
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerAnalyticsEventListener
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.SyncedAudioPositionController
import fi.selbenix.booklibraryui.audiobooks.createAudiobookLibrary
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.books.Library
import fi.selbenix.booklibraryui.books.LibraryProvider
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.books.ReaderUiEventListener
import fi.selbenix.booklibraryui.books.SyncedReadingPositionProvider
import fi.selbenix.booklibraryui.download.BookDownload
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.CombinedBookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.editions.Editions
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.SingleSubject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.json.Json
import java.util.UUID

/**
 * Passing a null editionsBooksContext turns every editions operation into a no-op, because each
 * use of editionsLibrary and editionsInitToken is null-safe.
 */
class BookLibrary(
    context: Context,
    adManager: AdManager,
    editionsBooksContext: EditionsBooksContext?,
    urlProvider: BookLibraryUrlProvider,
    tokenProvider: TokenProvider,
    downloadFactory: UrlDownloadFactory,
    downloadQueue: IUrlDownloadQueue,
    coverInfoProvider: ProviderSingleWrapper<CoverInfoProvider>,
    localItemStore: LocalItemStore,
    jsonSerialization: Json,
) {
    /**
     * Persists a LocalItem for each entry created through getOrCreateLibraryEntry; the loader is
     * given the same store.
     */
    private val localItemStore: LocalItemStore
    private val epubLibrary: Library
    internal val audiobookLibrary: AudiobookLibrary
    /**
     * Null when there is no editions context; downloadedEditions then yields an empty list and
     * edition deletions do nothing.
     */
    private val editionsLibrary: Editions?
    private val editionsInitToken: EditionsInitToken?
    private val disposeBag = CompositeDisposable()
    private val downloadRequirements: BookDownload.DownloadRequirements

    /**
     * With replay 0, emissions made while no collector is subscribed are lost. For subscribed
     * collectors, one extra slot with DROP_OLDEST means tryEmit never fails, and a burst of
     * updates keeps only the newest pending value for a slow collector.
     */
    private val _onLibraryUpdated = MutableSharedFlow<BookLibrary>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Flow that emits whenever library data should be refreshed.
     */
    val onLibraryUpdated: SharedFlow<BookLibrary> = _onLibraryUpdated.asSharedFlow()

    /**
     * Replaced wholesale on each successful load, keyed by guid; getOrCreateLibraryEntry adds to
     * it. Until the first load completes it is empty, so book() returns null.
     */
    private var libraryEntries = mutableMapOf<Guid, BookLibraryEntry>()
    private val entryDelegate: BookLibraryEntry.Delegate
    private val bookLibraryLoader: BookLibraryLoader

    /**
     * Succeeds at most once; a SingleSubject ignores later onSuccess calls, so repeated loads do
     * not signal again.
     */
    private val libraryLoadedSubject: SingleSubject<Unit>
    internal val libraryLoaded: Single<Unit>

    internal val audiobookPlayer: AudiobookPlayer?
        get() = audiobookLibrary.audiobookPlayer

    /**
     * Recomputed on every access from the current epub list; books in any disk state other than
     * DOWNLOADED are left out.
     */
    internal val downloadedEpubs: Collection<Guid>
        get() = epubLibrary.getBooks()
            .filter { book -> book.diskState == Book.DiskState.DOWNLOADED }
            .map { book -> book.guid }

    internal val downloadedAudiobooks: Collection<Guid>
        get() = audiobookLibrary.getAudiobooks().values
            .filter { it.diskState == Audiobook.DiskState.DOWNLOADED }
            .map { it.guid }

    /**
     * Falls back to an empty list if either the editions library or its downloaded-editions
     * provider is null.
     */
    internal val downloadedEditions: Collection<UUID>
        get() = editionsLibrary
            ?.downloadedEditionsProvider
            ?.downloadedEditions()
            ?.map { it.id }
            ?: emptyList()

    init {
        this.localItemStore = localItemStore

        epubLibrary = LibraryProvider.initializeLibrary(context, adManager)

        audiobookLibrary = createAudiobookLibrary(context, adManager, tokenProvider, urlProvider, downloadFactory = downloadFactory, jsonSerialization = jsonSerialization)

        editionsLibrary = editionsBooksContext?.editions
        editionsInitToken = editionsBooksContext?.initToken

        downloadRequirements = BookDownload.DownloadRequirements(
            urlProvider,
            downloadFactory,
            downloadQueue,
            tokenProvider,
            coverInfoProvider,
        )

        // The delegate must be built before the loader, which takes it. Entries use it to reach
        // the private epub, audiobook and edition methods, so their changes also emit library
        // updates. Edition deletion through an entry always notifies, and its completion does
        // nothing.
        entryDelegate = object : BookLibraryEntry.Delegate {
            override fun epub(guid: Guid): Book? {
                return this@BookLibrary.epub(guid)
            }

            override fun getOrCreateEpub(guid: Guid): Book? {
                return this@BookLibrary.getOrCreateEpub(guid)
            }

            override fun audiobook(guid: Guid): Audiobook? {
                return this@BookLibrary.audiobook(guid)
            }

            override fun getOrCreateAudiobook(guid: Guid): Audiobook? {
                return this@BookLibrary.getOrCreateAudiobook(guid)
            }

            override fun deleteEpub(guid: Guid) {
                this@BookLibrary.deleteEpub(guid)
            }

            override fun deleteEpub(epub: Book) {
                this@BookLibrary.deleteEpub(epub)
            }

            override fun deleteAudiobook(guid: Guid) {
                this@BookLibrary.deleteAudiobook(guid)
            }

            override fun deleteAudiobook(audiobook: Audiobook) {
                this@BookLibrary.deleteAudiobook(audiobook)
            }

            override fun deleteEdition(edition: BooksEdition) {
                this@BookLibrary.deleteEdition(edition, true) {
                    // No-op
                }
            }

            override fun delete(guid: Guid) {
                this@BookLibrary.delete(guid)
            }

            override fun existingAudiobookPlayer(audiobook: Audiobook): AudiobookPlayer? {
                return this@BookLibrary.existingAudiobookPlayer(audiobook)
            }

            override fun downloadRequirements(): BookDownload.DownloadRequirements {
                return this@BookLibrary.downloadRequirements
            }

            override fun editions(): Editions? {
                return this@BookLibrary.editionsLibrary
            }
        }

        // The loader gets the same delegate, so loaded entries behave like those made in
        // getOrCreateLibraryEntry.
        bookLibraryLoader = BookLibraryLoader(
            epubLibrary,
            audiobookLibrary,
            editionsBooksContext,
            localItemStore,
            entryDelegate,
        )

        libraryLoadedSubject = SingleSubject.create()
        libraryLoaded = libraryLoadedSubject
    }

    /**
     * associateBy keeps the last entry when two loaded entries share a guid. The update is emitted
     * before libraryLoaded succeeds, so collectors see the new map first.
     */
    fun load() {
        bookLibraryLoader.load()
            .subscribeBy(
                onSuccess = {
                    Log.debug { "Library entries: ${it.size}" }
                    libraryEntries = it.associateBy { entry -> entry.guid }.toMutableMap()

                    updateLocalContentAndNotify()
                    libraryLoadedSubject.onSuccess(Unit)
                },
            )
    }

    internal fun notifyListenersOnLibraryUpdated() {
        updateLocalContentAndNotify()
    }

    /**
     * Looks only in the in-memory map; nothing is created or fetched here.
     */
    internal fun book(guid: Guid): BookLibraryEntry? {
        return libraryEntries[guid]
    }

    /**
     * Throws IllegalStateException for playlists and combined metadata. An existing entry is
     * returned unchanged even if the metadata differs. This method neither stores a LocalItem nor
     * emits an update for an existing entry.
     */
    internal fun getOrCreateLibraryEntry(metadata: Metadata): BookLibraryEntry {
        check(metadata !is PlaylistResponse) { "Playlists are not supported by this class" }
        check(metadata !is CombinedBookMetadata) { "Combined book metadata is not supported by this class" }

        val existingLibraryEntry = book(metadata.guid)
        if (existingLibraryEntry != null) {
            return existingLibraryEntry
        }

        // editionsId is filled only for BookMetadata and secondaryGuid only for PodcastEpisode;
        // any other metadata gets null for both.
        val item = LocalItem(
            guid = metadata.guid,
            editionsId = if (metadata is BookMetadata) metadata.editionsUuid else null,
            secondaryGuid = if (metadata is PodcastEpisode) metadata.seriesGuid else null,
            kind = metadata.kind,
        )
        // Saved before the entry is added to the map. Creating an entry emits no library update.
        localItemStore.save(item)

        val newLibraryEntry = BookLibraryEntry(
            delegate = entryDelegate,
            guid = item.guid,
            editionsId = item.editionsId,
            secondaryGuid = item.secondaryGuid,
            kind = item.kind,
        )

        libraryEntries[item.guid] = newLibraryEntry

        return newLibraryEntry
    }

    internal fun addBooksAnalyticsListener(listener: ReaderUiEventListener) {
        epubLibrary.addReadingUiEventListener(listener)
    }

    internal fun removeBooksAnalyticsListener(listener: ReaderUiEventListener) {
        epubLibrary.removeReadingUiEventListener(listener)
    }

    internal fun addAudiobookPlayerEventListener(listener: PlayerEventListener) {
        audiobookLibrary.addPlayerEventListener(listener)
    }

    internal fun removeAudiobookPlayerEventListener(listener: PlayerEventListener) {
        audiobookLibrary.removePlayerEventListener(listener)
    }

    internal fun addAudiobookPlayerAnalyticsEventListener(listener: PlayerAnalyticsEventListener) {
        audiobookLibrary.addPlayerAnalyticsEventListener(listener)
    }

    internal fun removeAudiobookPlayerAnalyticsEventListener(listener: PlayerAnalyticsEventListener) {
        audiobookLibrary.removePlayerAnalyticsEventListener(listener)
    }

    /**
     * Forwards the same map, or null, to both libraries.
     */
    internal fun setAnalyticsExtraAttributes(extraAttributes: Map<String, Any>?) {
        epubLibrary.setAnalyticsExtraAttributes(extraAttributes)
        audiobookLibrary.setAnalyticsExtraAttributes(extraAttributes)
    }

    /**
     * Each guid is deleted without notifying, then one update is emitted after every deletion
     * Single succeeds. For example, three guids give three Singles and a single emission. An empty
     * collection emits nothing.
     */
    internal fun delete(bookGuids: Collection<Guid>) {
        val deletionSingles = bookGuids
            .map { delete(it, false) }

        if (deletionSingles.isNotEmpty()) {
            Singles.all(deletionSingles) {
                updateLocalContentAndNotify()
            }
        }
    }

    /**
     * Open books and audiobooks are closed before their data is deleted.
     */
    internal fun deleteAllBooks() {
        closeBooks()
        // Entries remain in libraryEntries after deletion, because delete(guid) does not remove
        // them.
        delete(libraryEntries.keys)
    }

    /**
     * Each library reports through its own callback into a subject, and zip waits for both. The
     * callback fires only after both have answered, and never if either one does not. Results are
     * wrapped in Optional because Rx cannot carry null values.
     */
    internal fun positions(guid: Guid, callback: (PositionMarker?, Position?) -> Unit) {
        val epubPositionSubject = SingleSubject.create<Optional<PositionMarker?>>()
        val audiobookPositionSubject = SingleSubject.create<Optional<Position?>>()

        epubLibrary.readingPositionForBook(guid) {
            epubPositionSubject.onSuccess(Optional(it))
        }
        audiobookLibrary.playingPositionForAudiobook(guid) {
            audiobookPositionSubject.onSuccess(Optional(it))
        }

        Single.zip(epubPositionSubject, audiobookPositionSubject) { epub, audiobook -> epub to audiobook }
            .subscribeBy {
                callback(it.first.value, it.second.value)
            }
    }

    /**
     * Fetches the positions of the given books and audiobooks.
     *
     * @param guids List of audiobook or book GUIDs to fetch positions for
     * @param callback Called with maps of guid -> PositionMarker (epubs) and guid -> Position (audiobooks)
     */
    internal fun positions(guids: List<Guid>, callback: (Map<Guid, PositionMarker?>, Map<Guid, Position?>) -> Unit) {
        // Same pairing as the single-guid version, but each library answers with a whole map; the
        // callback waits for both maps.
        val epubPositionsSubject = SingleSubject.create<Map<Guid, PositionMarker?>>()
        val audiobookPositionsSubject = SingleSubject.create<Map<Guid, Position?>>()

        epubLibrary.readingPositionsForBook(guids) { positionMap ->
            epubPositionsSubject.onSuccess(positionMap)
        }
        audiobookLibrary.playingPositionsForAudiobook(guids) { positionMap ->
            audiobookPositionsSubject.onSuccess(positionMap)
        }

        Single.zip(epubPositionsSubject, audiobookPositionsSubject) { epub, audiobook -> epub to audiobook }
            .subscribeBy { (epubPositions, audiobookPositions) ->
                callback(epubPositions, audiobookPositions)
            }
    }

    internal fun closeBooks() {
        epubLibrary.closeBookIfOpen()
        audiobookLibrary.closeAudiobookIfOpen()
    }

    internal fun setSyncedReadingPositionProvider(provider: SyncedReadingPositionProvider) {
        epubLibrary.setSyncedReadingPositionProvider(provider)
    }

    internal fun setSyncedAudioPositionController(controller: SyncedAudioPositionController) {
        audiobookLibrary.syncedAudioPositionController = controller
    }

    /**
     * Does nothing without an init token. Otherwise the feed is refreshed each time initCompleted
     * emits COMPLETED, and other completion values are ignored. The subscription is held in
     * disposeBag.
     */
    internal fun refreshEditionsFeed() {
        editionsInitToken?.initCompleted?.subscribeBy(
            onNext = { initCompletion ->
                if (initCompletion == EditionsInitToken.InitCompletion.COMPLETED) {
                    editionsLibrary?.updateFeed { _ ->
                        Log.debug { "Editions feed updated" }
                    }
                }
            },
        )?.disposeIn(disposeBag)
    }

    private fun epub(guid: Guid): Book? {
        return epubLibrary.getBook(guid)
    }

    /**
     * An update is emitted only when a new book is actually created; the result is null if
     * createBook returns null.
     */
    private fun getOrCreateEpub(guid: Guid): Book? {
        var epub = epub(guid)

        if (epub == null) {
            epub = epubLibrary.createBook(guid)

            if (epub != null) {
                updateLocalContentAndNotify()
            }
        }

        return epub
    }

    private fun audiobook(guid: Guid): Audiobook? {
        return audiobookLibrary.audiobook(guid)
    }

    /**
     * An invalid cached audiobook is deleted first, which emits an update, and a fresh one is then
     * created. So one call can emit twice.
     */
    private fun getOrCreateAudiobook(guid: Guid): Audiobook? {
        var audiobook = audiobook(guid)

        if (audiobook != null && !audiobook.isValid) {
            deleteAudiobook(audiobook)
            audiobook = null
        }

        if (audiobook == null) {
            audiobook = createAudiobook(guid)
        }

        return audiobook
    }

    /**
     * Emits an update only when the audiobook library returns a new audiobook.
     */
    private fun createAudiobook(guid: Guid): Audiobook? {
        val audiobook = audiobookLibrary.createAudiobook(guid)

        if (audiobook != null) {
            updateLocalContentAndNotify()
        }

        return audiobook
    }

    /**
     * Silently ignores a guid with no epub.
     */
    private fun deleteEpub(guid: Guid) {
        val epub = epub(guid) ?: return

        deleteEpub(epub)
    }

    private fun deleteEpub(epub: Book) {
        epubLibrary.deleteBook(epub)
        updateLocalContentAndNotify()
    }

    /**
     * Silently ignores a guid with no audiobook.
     */
    private fun deleteAudiobook(guid: Guid) {
        val audiobook = audiobook(guid) ?: return

        deleteAudiobook(audiobook)
    }

    private fun deleteAudiobook(audiobook: Audiobook) {
        audiobookLibrary.deleteAudiobook(audiobook)
        updateLocalContentAndNotify()
    }

    /**
     * Completion runs only inside the downloaded-editions manager's callback. With no editions
     * library or manager, neither the notification nor the completion happens.
     */
    private fun deleteEdition(edition: BooksEdition, notify: Boolean, completion: () -> Unit) {
        editionsLibrary?.downloadedEditionsManager?.deleteEdition(edition.uuid) {
            Log.debug { "asdf Edition removed for book: $edition" }
            if (notify) {
                updateLocalContentAndNotify()
            }
            completion()
        }
    }

    /**
     * Epub and audiobook data are removed at once, but the returned Single succeeds only when
     * edition deletion calls back, or straight away if the entry has no edition. With notify
     * false, the caller must emit the update itself, as the collection overload does.
     */
    private fun delete(guid: Guid, notify: Boolean = true): Single<Unit> {
        val book = epub(guid)
        if (book != null) {
            epubLibrary.deleteBook(book)
        }

        val audiobook = audiobook(guid)
        if (audiobook != null) {
            audiobookLibrary.deleteAudiobook(audiobook)
        }

        val entry = libraryEntries[guid]
        val deletionSingle = SingleSubject.create<Unit>()

        // Entries not in the map, or without an edition, take the run branch and finish
        // synchronously.
        entry?.edition?.let { edition ->
            deleteEdition(edition, false) { notifyIfNeededAndUpdateSingle(notify, deletionSingle) }
        } ?: run {
            notifyIfNeededAndUpdateSingle(notify, deletionSingle)
        }

        return deletionSingle
    }

    /**
     * The update is emitted before the Single succeeds, so anything waiting on the Single runs
     * after collectors have been signalled.
     */
    private fun notifyIfNeededAndUpdateSingle(notify: Boolean, deletionSingle: SingleSubject<Unit>) {
        if (notify) {
            updateLocalContentAndNotify()
        }
        deletionSingle.onSuccess(Unit)
    }

    /**
     * Despite the name, this only emits this library on the flow; collectors do the refreshing.
     */
    private fun updateLocalContentAndNotify() {
        _onLibraryUpdated.tryEmit(this)
    }

    /**
     * Asks hasAudiobookPlayer before fetching, and returns null when there is no player for this
     * audiobook.
     */
    private fun existingAudiobookPlayer(audiobook: Audiobook): AudiobookPlayer? {
        return if (audiobookLibrary.hasAudiobookPlayer(audiobook)) audiobookLibrary.audiobookPlayer(audiobook) else null
    }
}
