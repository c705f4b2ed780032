/*
 * Turns reader and audiobook player callbacks from the book library into analytics events sent
 * through the LibraryEventLogger. Construction registers three listeners with the BookLibrary. One
 * follows the open epub, one follows the active audiobook and emits start and end events for track
 * and book, and one times podcast listening in elapsed chunks. Every book event is assembled by
 * baseEvent from metadata, and epub and audiobook events add progress from the library's stored
 * positions. Metadata arrives asynchronously from BookMetadataProvider, so the active-book fields
 * are set only when a lookup emits, and audiobook events are filtered against the last state
 * logged.
 */
package fi.selbenix.booklibraryui.analytics

import android.app.Activity
import fi.selbenix.booklibraryui.BookLibraryCategories
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerStateContext
import fi.selbenix.booklibraryui.audiobooks.PlayerAnalyticsEventListener
import fi.selbenix.booklibraryui.audiobooks.PlayerAnalyticsState
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.books.ReaderUiEventListener
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.booklibraryui.metadata.CombinedBookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Single
import kotlin.math.round
import kotlin.math.roundToInt

class BookEventLogger(
    private val bookLibrary: BookLibrary,
    private val eventLogger: LibraryEventLogger,
    private val bookMetadataProvider: BookMetadataProvider,
    private val bookLibraryCategories: BookLibraryCategories,
) {

    /**
     * Values recorded in the latest-state fields so that a repeat of the same state for the same
     * guid can be dropped.
     */
    private enum class PlayingState {
        PLAYING,
        STOPPED,
    }

    /**
     * Selects which of the two latest-state fields an audiobook event is checked against and
     * updates.
     */
    private enum class PlayingStateType {
        BOOK,
        TRACK,
    }

    /**
     * Guid and metadata of the audiobook whose start events were last sent; cleared when a
     * different player guid starts playing.
     */
    private var activeAudiobook: Pair<Guid, Metadata>? = null
    /**
     * Set only after the metadata lookup in onPresented emits BookMetadata, so reader events
     * arriving before that are dropped.
     */
    private var activeEpub: Pair<Guid, BookMetadata>? = null
    /**
     * Last book-level state sent, used by logAudiobookEvent to drop a repeat of the same state for
     * the same guid.
     */
    private var latestBookPlayingState: Pair<Guid, PlayingState>? = null
    private var latestTrackPlayingState: Pair<Guid, PlayingState>? = null

    /**
     * Reader listener: opening a book starts an epub session, page changes are logged against it
     * and dismissal ends it.
     */
    private val booksAnalyticsListener = object : ReaderUiEventListener {
        override fun onPresented(
            activity: Activity,
            book: Book,
            themeIdentifier: String,
            orientation: ReaderUiEventListener.Orientation,
        ) {
            // A leftover session is discarded without sending its end event.
            val activeEbook = activeEpub
            if (activeEbook != null) {
                Log.warn { "An epub is already active: $activeEbook" }
                activeEpub = null
            }
            bookMetadataProvider.localMetadata(book.guid).subscribeBy { optional ->
                val metadata = optional.value
                // Combined metadata contributes only its text part; any other type returns early,
                // leaving activeEpub null.
                val bookMetadata = when (metadata) {
                    is CombinedBookMetadata -> metadata.textMetadata
                    is BookMetadata -> metadata
                    else -> return@subscribeBy
                }
                activeEpub = book.guid to bookMetadata
                logEpubEvent("Did start reading book", bookMetadata)
            }
        }

        override fun onDismissed(activity: Activity, book: Book) {
            // The end event reuses the metadata stored at start instead of looking it up again.
            val activeEbook = activeEpub ?: return
            logEpubEvent("Did end reading book", activeEbook.second)
            activeEpub = null
        }

        // Table-of-contents, theme, layout and font-size callbacks send no analytics.
        override fun onTocClosed(activity: Activity, book: Book) {
        }

        override fun onTocOpened(activity: Activity, book: Book) {
        }

        override fun onThemeChanged(activity: Activity, book: Book, themeIdentifier: String) {
        }

        override fun onNavigatedToPage(activity: Activity, book: Book, pageNumber: Int, pageCount: Int) {
            // Page events are sent only while an epub session is active.
            val activeBook = activeEpub ?: return

            logEpubEvent("Did change book page", activeBook.second, pageNumber = pageNumber, totalPages = pageCount)
        }

        override fun onLayoutChanged(activity: Activity, book: Book, orientation: ReaderUiEventListener.Orientation, pageNumber: Int, pageCount: Int) {
        }

        override fun onFontSizeChanged(activity: Activity, book: Book, fontSize: Int) {
        }
    }

    private val audiobooksAnalyticsListener = object : PlayerEventListener {
        override fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: PlayerEventListener.State) {
            when (state) {
                // Every non-playing state is treated as a stop of the active audiobook.
                PlayerEventListener.State.PAUSED, PlayerEventListener.State.NONE, PlayerEventListener.State.STOPPED, PlayerEventListener.State.UNKNOWN -> {
                    // Log the end of listening for the active audiobook; the book only ends when the track is not just changing
                    activeAudiobook?.let { activeBook ->
                        logAudiobookEvent("Did end listening to track", activeBook.second, PlayingState.STOPPED, PlayingStateType.TRACK)
                        // Example: a PAUSED state with context TRACK_WILL_CHANGE sends only the
                        // track end event, so the book session stays open across the track switch.
                        if (state.context != AudiobookPlayerStateContext.TRACK_WILL_CHANGE && state.context != AudiobookPlayerStateContext.TRACK_DID_CHANGE) {
                            logAudiobookEvent("Did end listening to book", activeBook.second, PlayingState.STOPPED, PlayingStateType.BOOK)
                        }
                    }
                }
                PlayerEventListener.State.PLAYING -> {
                    // If the same player resumes, start events are sent again; logAudiobookEvent
                    // drops them when the last logged state for that guid is already PLAYING.
                    activeAudiobook?.let { activeBook ->
                        if (activeBook.first == audiobookPlayer.guid) {
                            logAudiobookEvent("Did start listening to track", activeBook.second, PlayingState.PLAYING, PlayingStateType.TRACK)
                            logAudiobookEvent("Did start listening to book", activeBook.second, PlayingState.PLAYING, PlayingStateType.BOOK)
                        } else {
                            // A different player guid discards the old audiobook without an end
                            // event, so the lookup below starts a session for the new one.
                            activeAudiobook = null
                        }
                    }
                    if (activeAudiobook == null) {
                        bookMetadataProvider.localMetadata(audiobookPlayer.guid).subscribeBy { optional ->
                            val metadata = optional.value

                            // Combined metadata contributes its audio part; plain BookMetadata and
                            // podcast episodes are used as they are, and any other type sends
                            // nothing.
                            val metadataToSend = when (metadata) {
                                is CombinedBookMetadata -> metadata.audiobookMetadata
                                is BookMetadata,
                                is PodcastEpisode,
                                -> metadata
                                else -> return@subscribeBy
                            }

                            // Log the start of listening for this audiobook
                            activeAudiobook = audiobookPlayer.guid to metadataToSend
                            logAudiobookEvent("Did start listening to track", metadataToSend, PlayingState.PLAYING, PlayingStateType.TRACK)
                            logAudiobookEvent("Did start listening to book", metadataToSend, PlayingState.PLAYING, PlayingStateType.BOOK)
                        }
                    }
                }
            }
        }
    }

    private val audiobooksPlayerAnalyticsEventListener = object : PlayerAnalyticsEventListener {
        // 29999 ms, so a progress tick 30000 ms after the last mark passes the >= check. Example:
        // start 0, tick at 30000 logs 30000 ms and moves the mark to 30000.
        private val PROGRESS_EVENT_LOG_INTERVAL_MS = 30 * 1000 - 1

        // Per player guid, the time of the last logged mark; the entry is created on start and
        // removed on end.
        private val states = mutableMapOf<Guid, PlayerAnalyticsState>()

        override fun onDidStartPlayback(guid: Guid, trackGuid: Guid?, startTime: Int) {
            // A new start replaces any existing state for the guid, discarding unlogged time.
            states[guid] = PlayerAnalyticsState(startTime = startTime)
        }

        override fun onDidEndPlayback(guid: Guid, trackGuid: Guid?, endTime: Int) {
            val state = states[guid] ?: return

            if (state.hasStartTime) {
                // Logs the time left since the last mark. Example: mark 30000, end at 45000 gives
                // 15000 ms, sent as 15 seconds.
                val elapsed = endTime - state.startTime
                logPodcastProgress(guid, trackGuid, elapsed)
                state.startTime = -1
            }

            states.remove(guid)
        }

        override fun onPlaybackDidProgress(guid: Guid, trackGuid: Guid?, time: Int) {
            val state = states[guid] ?: return

            if (state.hasStartTime && time >= state.startTime + PROGRESS_EVENT_LOG_INTERVAL_MS) {
                val elapsed = time - state.startTime
                logPodcastProgress(guid, trackGuid, elapsed)
                state.startTime = time
            }
        }

        // Per-track timing callbacks send nothing; podcast progress is measured on the player guid
        // alone.
        override fun onDidStartTrackPlayback(trackGuid: Guid, startTime: Int) = Unit
        override fun onDidEndTrackPlayback(trackGuid: Guid, endTime: Int) = Unit
        override fun onTrackPlaybackDidProgress(trackGuid: Guid, time: Int) = Unit
    }

    /**
     * With bookType null both ISBNs are added and no media type is set.
     */
    private fun baseEvent(eventName: String, metadata: Metadata, bookType: BookType? = null): Event {
        return Event.create(eventName).apply {
            setAttribute("BookTitle", metadata.title)
            setAttribute("BookAuthor", metadata.authorOrArtist)

            // Library categories are sorted and joined, so Fantasy and Crime become "Crime,
            // Fantasy". Without them, shared metadata falls back to its extra category, which may
            // be null, and other metadata gets an empty string.
            val categories = bookLibraryCategories.categoriesForBook(metadata.guids())?.sortedBy { it }?.joinToString(", ")
                ?: if (metadata is SharedBookMetadata) metadata.extraMetadata?.category else ""
            setAttribute("BookCategories", categories)

            // Publisher, work id, media type and ISBNs exist only on SharedBookMetadata.
            if (metadata is SharedBookMetadata) {
                setAttribute("BookPublisher", metadata.publisherName)
                workId(metadata)?.let { setAttribute("BookWorkId", it) }
                when (bookType) {
                    BookType.EPUB -> {
                        setAttribute("BookMediaType", "epub")
                        setEpubIsbn(metadata, this)
                    }
                    BookType.EDITION -> {
                        setAttribute("BookMediaType", "edition")
                        setEpubIsbn(metadata, this)
                    }
                    BookType.AUDIOBOOK -> {
                        setAttribute("BookMediaType", "audio")
                        setAudioIsbn(metadata, this)
                    }
                    null -> {
                        setEpubIsbn(metadata, this)
                        setAudioIsbn(metadata, this)
                    }
                }
            }
        }
    }

    /**
     * The cast needs SharedBookMetadata; baseEvent calls this only inside its SharedBookMetadata
     * branch. The first text identifier of type ISBN-13 is used, and nothing is set when there is
     * none.
     */
    private fun setEpubIsbn(metadata: Metadata, event: Event) {
        val epubIdentifier = metadata.let {
            (it as SharedBookMetadata).textExternalIds?.firstOrNull { identifier ->
                identifier.identifierType == "ISBN-13"
            }
        }?.identifier

        epubIdentifier?.let {
            event.setAttribute("BookEpubISBN", it)
        }
    }

    /**
     * Same as setEpubIsbn but reads the audio identifiers, with the same need for
     * SharedBookMetadata.
     */
    private fun setAudioIsbn(
        metadata: Metadata,
        event: Event,
    ) {
        val audioIdentifier = metadata.let {
            (it as SharedBookMetadata).audioExternalIds?.firstOrNull { identifier ->
                identifier.identifierType == "ISBN-13"
            }
        }?.identifier

        audioIdentifier?.let {
            event.setAttribute("BookAudioISBN", it)
        }
    }

    /**
     * Page attributes are added only when both numbers are given, so start and end events carry
     * progress alone.
     */
    private fun logEpubEvent(eventName: String, metadata: BookMetadata, pageNumber: Int? = null, totalPages: Int? = null) {
        // The event is built and sent inside the positions callback, using its first position
        // argument for progress.
        bookLibrary.positions(metadata.guid) { positionMarker, _ ->
            baseEvent(eventName, metadata).apply {
                if (pageNumber != null && totalPages != null) {
                    setAttribute("BookCurrentPage", pageNumber)
                    setAttribute("BookTotalPages", totalPages)
                }
                positionMarker?.let {
                    // Progress is sent as a whole percentage, so 0.4 becomes 40.
                    setAttribute("BookProgress", formatProgress(it.progress))
                }
            }.let {
                eventLogger.onEvent(it)
            }
        }
    }

    /**
     * Example: PLAYING for guid A is sent, a second PLAYING for A is dropped, STOPPED for A is
     * sent. Track and book states are tracked separately, so the book events use their own slot.
     */
    private fun logAudiobookEvent(eventName: String, metadata: Metadata, playingState: PlayingState, playingStateType: PlayingStateType) {
        if (playingStateType == PlayingStateType.TRACK && latestTrackPlayingState?.first == metadata.guid) {
            if (latestTrackPlayingState?.second == playingState) {
                Log.debug { "Ignoring track event identical to the previous one: $latestTrackPlayingState" }
                return
            }
        }
        if (playingStateType == PlayingStateType.TRACK) {
            // Updated before the position lookup, so a state counts as logged even if no event is
            // later emitted.
            latestTrackPlayingState = metadata.guid to playingState
        }

        if (playingStateType == PlayingStateType.BOOK && latestBookPlayingState?.first == metadata.guid) {
            if (latestBookPlayingState?.second == playingState) {
                Log.debug { "Ignoring book event identical to the previous one: $latestBookPlayingState" }
                return
            }
        }
        if (playingStateType == PlayingStateType.BOOK) {
            latestBookPlayingState = metadata.guid to playingState
        }

        // Audiobook progress is taken from the second position argument of the callback, unlike
        // epub events.
        bookLibrary.positions(metadata.guid) { _, position ->
            baseEvent(eventName, metadata).apply {
                position?.let {
                    setAttribute("BookProgress", formatProgress(it.progress))
                }
            }.let {
                eventLogger.onEvent(it)
            }
        }
    }

    /**
     * Sends the base attributes only, synchronously, without any position lookup.
     */
    fun logEvent(eventName: String, metadata: Metadata) {
        baseEvent(eventName, metadata).apply {
        }.let {
            eventLogger.onEvent(it)
        }
    }

    /**
     * Looks metadata up asynchronously and sends nothing when the guid has no local metadata.
     */
    fun logEvent(eventName: String, guid: Guid, bookType: BookType? = null, attributes: Map<String, String?>? = null) {
        bookMetadataProvider.localMetadata(guid).subscribeBy { optional ->
            val metadata = optional.value
            if (metadata != null) {
                baseEvent(eventName, metadata, bookType).apply {
                    // Caller attributes are set after the base attributes, so a matching key is
                    // set again with the caller's value, which may be null.
                    attributes?.keys?.forEach { attributeKey ->
                        setAttribute(attributeKey, attributes[attributeKey])
                    }
                }.let {
                    eventLogger.onEvent(it)
                }
            }
        }
    }

    /**
     * Intervals of 500 ms or less are not sent. Example: 501 ms is sent as 1 second, because 0.501
     * rounds to 1.
     */
    private fun logPodcastProgress(guid: Guid, trackGuid: Guid?, milliseconds: Int) {
        if (milliseconds <= 500) return

        // Fall back to the track's metadata when the player's guid has none
        bookMetadataProvider.anySourceMetadata(guid).flatMap { optional ->
            when {
                optional.value is PodcastEpisode -> Single.just(optional)
                // The track is consulted only when the player guid has no metadata at all;
                // metadata of another type sends nothing.
                optional.value == null && trackGuid != null -> bookMetadataProvider.anySourceMetadata(trackGuid)
                else -> Single.just(Optional(null))
            }
        }.subscribeBy { optional ->
            val metadata = optional.value

            // Only a podcast episode yields an event; book metadata at either guid is ignored.
            if (metadata is PodcastEpisode) {
                Event.create("Did progress in podcast").apply {
                    setAttribute("PodcastId", metadata.analyticsData?.rssGuid)
                    setAttribute("PodcastProgressSeconds", (milliseconds / 1000f).roundToInt())
                    setAttribute("PodcastSeriesTitle", metadata.seriesTitle)
                    setAttribute("PodcastEpisodeTitle", metadata.title)
                    setAttribute("PodcastEpisodeAuthor", metadata.authorOrArtist)
                    setAttribute("PodcastEpisodeDurationSeconds", metadata.audioDuration)
                }.let {
                    eventLogger.onEvent(it)
                }
            }
        }
    }

    /**
     * The text identifiers are checked before the audio identifiers, and the first match wins.
     */
    private fun workId(metadata: SharedBookMetadata): String? {
        return epubWorkId(metadata) ?: audiobookWorkId(metadata)
    }

    private fun epubWorkId(metadata: SharedBookMetadata): String? {
        return metadata.textExternalIds?.firstOrNull { identifier ->
            identifier.identifierType == "custom:Kirjavälityksen teostunniste"
        }
            ?.identifier
    }

    private fun audiobookWorkId(metadata: SharedBookMetadata): String? {
        return metadata.audioExternalIds?.firstOrNull { identifier ->
            identifier.identifierType == "custom:Kirjavälityksen teostunniste"
        }
            ?.identifier
    }

    private fun formatProgress(progressDouble: Double): Int {
        // round rounds halves to even. For example, 0.125 becomes 12 and 0.135 becomes 14.
        return round(progressDouble * 100).toInt()
    }

    /**
     * Registration runs after the listener properties above are initialized, because Kotlin runs
     * initializers in declaration order; moving this block above them would register null
     * listeners.
     */
    init {
        bookLibrary.addBooksAnalyticsListener(booksAnalyticsListener)
        bookLibrary.addAudiobookPlayerEventListener(audiobooksAnalyticsListener)
        bookLibrary.addAudiobookPlayerAnalyticsEventListener(audiobooksPlayerAnalyticsEventListener)
    }
}
