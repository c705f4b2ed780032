/*
 * Coordinates downloading and opening of library entries in three formats (EPUB, audiobook and
 * edition). The load methods only start downloads. The open methods first record the request in
 * openingEntry and pendingEntry. They then either start loading or call startOpeningBookIfPending,
 * which may resolve an audiobook start position before continueOpening fetches a token, runs the
 * access check and lets the host BookOpening approve the policy before an activity is started.
 * Entries obtained through libraryEntry have their loading events collected once per guid.
 * handleLoadingEvent applies side effects from those events, and each event is then re-emitted on
 * loadingEvents. The three nullable PendingEntry fields are shared state that the opening
 * callbacks and handleLoadingEvent clear.
 */
package fi.selbenix.booklibraryui.controllers

import android.app.Activity
import fi.selbenix.booklibraryui.BookOpening
import fi.selbenix.booklibraryui.BookOpeningImpl
import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.LastAccessedStore
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.analytics.EditionsEventLogger
import fi.selbenix.booklibraryui.audiobooks.ListeningBehaviorPromptForPositionChoice
import fi.selbenix.booklibraryui.audiobooks.ListeningBehaviorShowPlayer
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.SyncedAudioPositionAlertFactory
import fi.selbenix.booklibraryui.entitlements.BookOpeningAccessCheck
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.library.Book
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.library.metadataForType
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.Scopes
import fi.selbenix.common.extensions.token
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.common.utils.RichieErrorReporting
import io.reactivex.Single
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class BookLoadingController(
    private val bookLibrary: BookLibrary,
    private val tokenProvider: TokenProvider,
    bookOpening: BookOpening?,
    private val readingListController: ReadingListController,
    private val lastAccessedStore: LastAccessedStore,
    private val bookOpeningAccessCheck: BookOpeningAccessCheck,
    private val editionsEventLogger: EditionsEventLogger?
) {
    /**
     * A null BookOpening from the constructor falls back to BookOpeningImpl, so every later
     * onWillOpenBook and onDidOpenBook call has a receiver.
     */
    private val bookOpening: BookOpening = bookOpening ?: BookOpeningImpl()
    private val eventLogger = Provider.bookEventLogger
    private val listeningPositionController = ListeningPositionController(bookLibrary)

    /**
     * With replay 0, extraBufferCapacity 1 and DROP_OLDEST, emit never suspends the per-entry
     * collector. Subscribers that join late miss earlier events. If a subscriber is slow and two
     * events arrive before it resumes, the older buffered one is dropped.
     */
    private val loadingEventPublisher = MutableSharedFlow<BookLibraryEntry.LoadingEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val loadingEvents: SharedFlow<BookLibraryEntry.LoadingEvent> = loadingEventPublisher.asSharedFlow()

    /**
     * audiobookStartPosition travels with the request, but matches ignores it: two requests for
     * the same entry and type count as the same request whatever their positions are.
     */
    private data class PendingEntry(val entry: BookLibraryEntry, val type: BookType, val audiobookStartPosition: Position? = null)

    /**
     * Keyed by metadata.guid alone, not by type, so the first libraryEntry call for a guid decides
     * which entry gets its loading events collected.
     */
    private val knownLibraryEntries: MutableMap<Guid, BookLibraryEntry> = mutableMapOf()
    /**
     * The book currently being opened. While it is set, a repeated open call for the same entry
     * and type returns at once. The load-failure, stop, denial and prompt-error paths clear it, as
     * does the posted task after a permitted open.
     */
    private var openingEntry: PendingEntry? = null
    /**
     * The open request still waiting for its entry to become presentable. continueOpening clears
     * it, and so does the direct-player path, so only one opening proceeds per request.
     */
    private var pendingEntry: PendingEntry? = null
    /**
     * Set while the position-choice alert is showing, so further startOpeningBookIfPending calls
     * for the same book do not stack a second alert.
     */
    private var promptedPendingEntry: PendingEntry? = null

    /**
     * Returns null when the metadata has no variant for the type or the library can't supply an
     * entry. temporaryEntry skips both the subscription and the registration in
     * knownLibraryEntries.
     */
    private fun libraryEntry(metadata: Metadata, type: BookType, temporaryEntry: Boolean = false): BookLibraryEntry? {
        val typeMetadata = metadata.metadataForType(type) ?: return null
        val libraryEntry = bookLibrary.getOrCreateLibraryEntry(typeMetadata) ?: return null
        val libraryEntryIsKnown = knownLibraryEntries[metadata.guid] != null
        // The guid check makes the subscription happen once, so repeated calls don't add duplicate
        // collectors and emit each event twice.
        if (!temporaryEntry && !libraryEntryIsKnown) {
            // The collection runs in Scopes.main and nothing here cancels it. Each known entry
            // keeps feeding handleLoadingEvent and loadingEvents for the controller's lifetime.
            libraryEntry.loadingEvents.onEach {
                handleLoadingEvent(metadata, it)
                loadingEventPublisher.emit(it)
            }.launchIn(Scopes.main)
            knownLibraryEntries[metadata.guid] = libraryEntry
        }
        return libraryEntry
    }

    fun loadEpub(metadata: Metadata) {
        val typeMetadata = metadata.metadataForType(BookType.EPUB) ?: return
        val bookLibraryEntry = libraryEntry(metadata, BookType.EPUB) ?: return
        if (bookLibraryEntry.epubState == BookLibraryEntry.State.DOWNLOADING) {
            Log.debug { "Already downloading." }
            return
        }
        // The AnalyticsInfo userInfo marks this as an offline download. handleLoadingEvent posts
        // the start and finish analytics events only when it sees this marker, so loads started by
        // the open methods are not logged.
        bookLibraryEntry.startLoadingEpub(typeMetadata, userInfo = AnalyticsInfo(BookType.EPUB, AnalyticsInfo.EventClass.OFFLINE_DOWNLOAD))
    }

    fun openEpub(metadata: Metadata, activity: Activity?) {
        activity ?: run {
            Log.warn { "No activity attached!" }
            return
        }

        val typeMetadata = metadata.metadataForType(BookType.EPUB) ?: return
        val bookLibraryEntry = libraryEntry(metadata, BookType.EPUB) ?: return

        // openingEntry is assigned before pendingEntry, so both point at the same request until
        // continueOpening clears pendingEntry.
        if (matches(openingEntry, bookLibraryEntry, BookType.EPUB)) return
        openingEntry = PendingEntry(bookLibraryEntry, BookType.EPUB)
        pendingEntry = openingEntry
        // With no loading state, this branch only starts the load. pendingEntry stays set, so a
        // later startOpeningBookIfPending call for this entry and type can still open it.
        if (bookLibraryEntry.epubLoadingState == null) {
            bookLibraryEntry.startLoadingEpub(typeMetadata)
        } else {
            startOpeningBookIfPending(bookLibraryEntry, typeMetadata, BookType.EPUB, activity)
        }
    }

    fun loadAudiobook(metadata: Metadata) {
        val typeMetadata = metadata.metadataForType(BookType.AUDIOBOOK) ?: return
        val bookLibraryEntry = libraryEntry(metadata, BookType.AUDIOBOOK) ?: return
        if (bookLibraryEntry.audiobookState == BookLibraryEntry.State.DOWNLOADING) {
            Log.debug { "Already downloading." }
            return
        }
        bookLibraryEntry.startLoadingAudiobook(typeMetadata, userInfo = AnalyticsInfo(BookType.AUDIOBOOK, AnalyticsInfo.EventClass.OFFLINE_DOWNLOAD))
    }

    fun openAudiobook(metadata: Metadata, activity: Activity?, position: Position? = null) {
        activity ?: run {
            Log.warn { "No activity attached!" }
            return
        }

        val typeMetadata = metadata.metadataForType(BookType.AUDIOBOOK) ?: return
        val bookLibraryEntry = libraryEntry(metadata, BookType.AUDIOBOOK) ?: return

        // The same entry and type already being opened returns here, even if a different position
        // is passed.
        if (matches(openingEntry, bookLibraryEntry, BookType.AUDIOBOOK)) return
        openingEntry = PendingEntry(bookLibraryEntry, BookType.AUDIOBOOK, position)
        pendingEntry = openingEntry
        // A book that isn't presentable yet is loaded for streaming rather than with
        // startLoadingAudiobook. The opening then waits on a later startOpeningBookIfPending call.
        if (bookLibraryEntry.audiobookPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE) {
            startOpeningBookIfPending(bookLibraryEntry, typeMetadata, BookType.AUDIOBOOK, activity)
        } else {
            bookLibraryEntry.startLoadingAudiobookForStreaming(typeMetadata)
        }
    }

    fun loadEdition(metadata: Metadata) {
        val typeMetadata = metadata.metadataForType(BookType.EDITION) ?: return
        val bookLibraryEntry = libraryEntry(metadata, BookType.EDITION) ?: return
        if (bookLibraryEntry.editionState == BookLibraryEntry.State.DOWNLOADING) {
            Log.debug { "Already downloading." }
            return
        }
        bookLibraryEntry.startLoadingEdition(typeMetadata, userInfo = AnalyticsInfo(BookType.EDITION, AnalyticsInfo.EventClass.OFFLINE_DOWNLOAD))
    }

    fun openEdition(metadata: Metadata, activity: Activity?) {
        activity ?: run {
            Log.warn { "No activity attached!" }
            return
        }

        val typeMetadata = metadata.metadataForType(BookType.EDITION) ?: return
        val bookLibraryEntry = libraryEntry(metadata, BookType.EDITION) ?: return

        if (matches(openingEntry, bookLibraryEntry, BookType.EDITION)) return
        openingEntry = PendingEntry(bookLibraryEntry, BookType.EDITION)
        pendingEntry = openingEntry
        // Opens at once when presentable, starts a load when nothing is loading, and otherwise
        // still calls startOpeningBookIfPending. That call returns early while the entry is not
        // presentable.
        if (bookLibraryEntry.editionPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE) {
            startOpeningBookIfPending(bookLibraryEntry, typeMetadata, BookType.EDITION, activity)
        } else if (bookLibraryEntry.editionLoadingState == null) {
            bookLibraryEntry.startLoadingEdition(typeMetadata)
        } else {
            startOpeningBookIfPending(bookLibraryEntry, typeMetadata, BookType.EDITION, activity)
        }
    }

    /**
     * Each guard returns silently. Calls for a book other than pendingEntry are ignored, as are
     * calls while a prompt is shown for it. A book that is not yet presentable keeps pendingEntry
     * set for a later call.
     */
    fun startOpeningBookIfPending(bookLibraryEntry: BookLibraryEntry, metadata: Metadata, type: BookType, activity: Activity?) {
        activity ?: run {
            Log.warn { "No activity attached!" }
            return
        }
        RichieErrorReporting.addBreadcrumb("Book guid: ${bookLibraryEntry.guid}")
        if (!matches(pendingEntry, bookLibraryEntry, type)) return
        // A position prompt is already shown for this book; don't show a second one.
        if (matches(promptedPendingEntry, bookLibraryEntry, type)) return

        if (!isPresentable(bookLibraryEntry, type)) return

        when (type) {
            BookType.AUDIOBOOK -> {
                val existingAudiobookPlayer = bookLibraryEntry.existingAudiobookPlayer()
                val isMusic = bookLibraryEntry.isMusic

                // The direct path is chosen by a running player, a music entry or a caller-given
                // position. Only with no player, not music and no position is the stored listening
                // position looked up.
                if (existingAudiobookPlayer != null || isMusic || pendingEntry?.audiobookStartPosition != null) {
                    val position = pendingEntry?.audiobookStartPosition
                    val player = existingAudiobookPlayer
                    // Reusing an existing player skips the token, the access check, the host
                    // callbacks and the last-access update. Both request fields are cleared here
                    // because continueOpening is not reached.
                    if (player != null) {
                        pendingEntry = null
                        openingEntry = null
                        openAudiobookPlayer(bookLibraryEntry, activity, position, metadata)
                        // A given position is prepared with its second argument set to true.
                        // Otherwise the existing player is toggled only when it is paused, so a
                        // playing book is not stopped.
                        if (position != null) {
                            player.prepareForPlaybackAtPosition(position, true)
                        } else if (!player.isPlaying) {
                            player.togglePlay()
                        }
                    } else {
                        // No player exists yet, so this path goes through the full access and host
                        // approval route, carrying any requested position.
                        continueOpening(bookLibraryEntry, metadata, type, activity, position)
                    }
                } else {
                    // No player, no music and no start position given: find out where to resume.
                    checkAudiobookPositionAndOpen(bookLibraryEntry, metadata, activity, type)
                }
            }
            BookType.EPUB,
            BookType.EDITION -> {
                continueOpening(bookLibraryEntry, metadata, type, activity, null)
            }
        }
    }

    /**
     * Only openingEntry is cleared. pendingEntry keeps its value, so a later
     * startOpeningBookIfPending for this entry can still match it.
     */
    fun stopLoading(bookLibraryEntry: BookLibraryEntry) {
        openingEntry = null
        bookLibraryEntry.stopLoading()
    }

    fun deleteLibraryEntry(metadata: Metadata, bookType: BookType) {
        // temporaryEntry keeps a delete from registering the entry or starting an event collection
        // for it.
        val entry = libraryEntry(metadata, bookType, temporaryEntry = true) ?: return
        when (bookType) {
            BookType.AUDIOBOOK -> entry.deleteAudiobook()
            BookType.EPUB -> entry.deleteEpub()
            BookType.EDITION -> entry.deleteEdition()
        }
    }

    fun clearPromptState() {
        promptedPendingEntry = null
    }

    /**
     * pendingEntry is cleared before the asynchronous token and access chain starts, so a second
     * startOpeningBookIfPending during that wait does not start another opening. The result of
     * checkAccess becomes the policy offered to the host.
     */
    private fun continueOpening(bookLibraryEntry: BookLibraryEntry, metadata: Metadata, type: BookType, activity: Activity, position: Position?) {
        pendingEntry = null
        tokenForMetadata(metadata)
            .flatMap { bookOpeningAccessCheck.checkAccess(metadata, it.value) }
            .subscribeBy(
                onSuccess = {
                    val book = Book.fromMetadata(metadata)
                    openBookIfAllowedByHost(book, metadata, type, bookLibraryEntry, activity, it, position)
                }
            )
    }

    private fun tokenForMetadata(metadata: Metadata): Single<Optional<String>> {
        // Freely available books skip the token request, and checkAccess then receives a null
        // token value.
        return if (metadata.isFreelyAvailable) {
            Single.just(Optional(null))
        } else {
            val reason = TokenProvider.RequestReason.NoToken(metadata.guid.uuid)
            tokenProvider.token(reason, TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD)
        }
    }

    /**
     * Either asks the user to choose between positions or opens straight at the position that
     * listeningBehaviorForBookLibraryEntry reports.
     */
    private fun checkAudiobookPositionAndOpen(bookLibraryEntry: BookLibraryEntry, metadata: Metadata, activity: Activity, type: BookType) {
        listeningPositionController.listeningBehaviorForBookLibraryEntry(bookLibraryEntry)
            .subscribeBy(
                onSuccess = { listeningBehavior ->
                    when (listeningBehavior) {
                        is ListeningBehaviorPromptForPositionChoice -> {
                            // promptedPendingEntry is cleared in doFinally whether the alert
                            // succeeds or errors. An error also clears openingEntry, so the same
                            // book can be opened again.
                            promptedPendingEntry = pendingEntry
                            SyncedAudioPositionAlertFactory
                                .alertForPositionChoice(listeningBehavior.prompt, activity)
                                .doFinally { promptedPendingEntry = null }
                                .subscribeBy(
                                    onError = { openingEntry = null },
                                    onSuccess = { position -> continueOpening(bookLibraryEntry, metadata, type, activity, position) }
                                )
                        }
                        is ListeningBehaviorShowPlayer -> {
                            continueOpening(bookLibraryEntry, metadata, type, activity, listeningBehavior.position)
                        }
                    }
                }
            )
    }

    private fun openBookIfAllowedByHost(book: Book, metadata: Metadata, type: BookType, bookLibraryEntry: BookLibraryEntry, activity: Activity, policy: BookOpeningPolicy, position: Position? = null) {
        bookOpening.onWillOpenBook(book, policy) { newPolicy ->
            if (newPolicy != BookOpeningPolicy.DENY) {
                Log.debug { "Book opening allowed." }
                when (type) {
                    BookType.AUDIOBOOK -> {
                        // The last-access date and onDidOpenBook are recorded only after the
                        // player intent was actually started.
                        openAudiobookPlayer(bookLibraryEntry, activity, position, metadata) {
                            lastAccessedStore.setLastAccessDate(metadata.guids())
                            bookOpening.onDidOpenBook(book, type)
                        }
                    }
                    BookType.EPUB -> {
                        val epubIntent = bookLibraryEntry.epubIntent(activity)
                        // A null EPUB intent opens nothing, records nothing and skips
                        // onDidOpenBook.
                        if (epubIntent != null) {
                            lastAccessedStore.setLastAccessDate(metadata.guids())
                            activity.startActivity(epubIntent)
                            bookOpening.onDidOpenBook(book, type)
                        }
                    }
                    BookType.EDITION -> {
                        // The edition path reports the open to editionsEventLogger and the host
                        // only when openEdition calls back without an error. It does not set the
                        // last-access date here.
                        bookLibraryEntry.openEdition(activity) { error ->
                            if (error == null) {
                                editionsEventLogger?.onDidOpenEdition(bookLibraryEntry)
                                bookOpening.onDidOpenBook(book, type)
                            } else {
                                Log.error { "Could not open edition: $error" }
                            }
                        }
                    }
                }
                // The reset is posted rather than done inline. A repeated open for the same book
                // that arrives before the posted task runs is still rejected by matches.
                postDelayed(0L) {
                    openingEntry = null
                }
            } else {
                Log.debug { "Book opening denied, reason: ${newPolicy.denialReason}" }
                openingEntry = null
            }
        }
    }

    /**
     * onSuccess runs only when an intent was produced and started, which lets callers tie
     * bookkeeping to a real launch.
     */
    private fun openAudiobookPlayer(bookLibraryEntry: BookLibraryEntry, activity: Activity, position: Position?, metadata: Metadata, onSuccess: (() -> Unit)? = null) {
        val playerIntent = bookLibraryEntry.audiobookIntent(activity, position, metadata)
        if (playerIntent != null) {
            activity.startActivity(playerIntent)
            onSuccess?.invoke()
        }
    }

    private fun isPresentable(entry: BookLibraryEntry, bookType: BookType): Boolean {
        return when (bookType) {
            BookType.AUDIOBOOK -> {
                entry.audiobookPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE
            }
            BookType.EPUB -> {
                entry.epubPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE
            }
            BookType.EDITION -> {
                entry.editionPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE
            }
        }
    }

    private fun postEvent(eventName: String, guid: Guid, bookType: BookType) {
        // The event is logged only if the provider supplies a non-null logger.
        eventLogger.get {
            it.value?.logEvent(eventName, guid, bookType)
        }
    }

    /**
     * Used only as a userInfo marker, so handleLoadingEvent can tell offline downloads from loads
     * started by the open methods.
     */
    private data class AnalyticsInfo(val bookMediaType: BookType, val eventClass: EventClass) {
        enum class EventClass { OFFLINE_DOWNLOAD }
    }

    /**
     * Runs in Scopes.main for every event of every entry registered in knownLibraryEntries, before
     * the event is re-emitted on loadingEvents.
     */
    private fun handleLoadingEvent(metadata: Metadata, event: BookLibraryEntry.LoadingEvent) {
        when (event) {
            is BookLibraryEntry.LoadingEvent.ChangedPresentationState -> {
            }
            is BookLibraryEntry.LoadingEvent.LoadWillStart -> {
                // Books are added to the reading list only when a token exists at the time the
                // load is about to start.
                if (tokenProvider.hasToken) {
                    readingListController.addToReadingList(metadata.guids())
                }
            }
            is BookLibraryEntry.LoadingEvent.LoadDidStart -> {
                // Every load start updates the last-access date, including loads started by the
                // open methods, which do not carry AnalyticsInfo.
                lastAccessedStore.setLastAccessDate(metadata.guids())

                val userInfo = event.userInfo
                if (userInfo is AnalyticsInfo) {
                    postEvent("Did start offline book download", event.bookLibraryEntry.guid, userInfo.bookMediaType)
                }
            }
            is BookLibraryEntry.LoadingEvent.LoadStartFailed -> {
                // Clearing openingEntry on failures or stops lets the user retry the same book.
                // pendingEntry is left unchanged.
                openingEntry = null
            }
            is BookLibraryEntry.LoadingEvent.DownloadProgress -> {

            }
            is BookLibraryEntry.LoadingEvent.LoadCompleted -> {
                val userInfo = event.userInfo
                if (userInfo is AnalyticsInfo) {
                    postEvent("Did finish offline book download", event.bookLibraryEntry.guid, userInfo.bookMediaType)
                }
                // Library listeners are told to refresh after any completed load, analytics-marked
                // or not.
                bookLibrary.notifyListenersOnLibraryUpdated()
            }
            is BookLibraryEntry.LoadingEvent.LoadStopped -> {
                openingEntry = null
            }
            is BookLibraryEntry.LoadingEvent.LoadFailed -> {
                openingEntry = null
                val failureReason = event.failureReason
                // Only missing-metadata failures are reported. Every failure still clears
                // openingEntry first.
                if (failureReason is FailureReason.MissingMetadata) {
                    RichieErrorReporting.sendErrorReport("Missing metadata when downloading book", "Info", mapOf(
                        "GUID" to event.bookLibraryEntry.guid.toString(), "Message" to failureReason.message
                    ))
                }
            }
        }
    }

    /**
     * Compares the entry with equals and the type. The start position is not compared, so an
     * openAudiobook call for a book already opening with another position is treated as a
     * duplicate.
     */
    private fun matches(candidate: PendingEntry?, entry: BookLibraryEntry, type: BookType): Boolean =
        candidate != null &&
            entry == candidate.entry &&
            type == candidate.type
}
