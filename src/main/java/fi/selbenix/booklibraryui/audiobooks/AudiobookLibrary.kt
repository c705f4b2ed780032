package fi.selbenix.booklibraryui.audiobooks

import android.content.Context

import fi.selbenix.common.DebugUtils
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

import java.io.File
import java.util.concurrent.Executor

/**
 * Holds the in-memory audiobooks keyed by guid and at most one AudiobookPlayer at a time. The map
 * is filled once from disk and is otherwise changed only by create and delete on the main thread.
 */
class AudiobookLibrary(
    private val audiobooksDirectory: File,
    private val audiobookFactory: AudiobookFactory,
    private val fileSystemExecutor: Executor,
    private val mainThreadExecutor: Executor,
    private val context: Context,
    internal val trackStore: TrackStore,
    private val migrations: Migrations?
) {
    var audiobookPlayer: AudiobookPlayer? = null
        private set

    var syncedAudioPositionController: SyncedAudioPositionController? = null

    private val playingPositionsFile = FileProvider.playingPositionsFile(audiobooksDirectory)

    internal val playingPositionPersister =
        PlayingPositionPersister(playingPositionsFile, mainThreadExecutor, fileSystemExecutor)

    // Books must not be modified off of main thread
    private val books = LinkedHashMap<Guid, Audiobook>()

    private val playerAnalyticsEventListeners =
        PlayerAnalyticsEventMultiListener()

    private val playerAnalyticsEventReceiver =
        PlayerAnalyticsEventReceiver(context, mainThreadExecutor, playerAnalyticsEventListeners)

    private val playerEventListeners = mutableSetOf<PlayerEventListener>()

    private var hasLoadedBooks = false
    private var hasStartedLoadingBooks = false

    private val audiobookLoadingCompletedSubject = SingleSubject.create<Unit>()

    val audiobookLoadingCompleted: Single<Unit> = audiobookLoadingCompletedSubject

    private val playerEventListenerForwarder =
        object : PlayerEventListener {
            override fun onPlaybackStateChanged(
                audiobookPlayer: AudiobookPlayer,
                state: PlayerEventListener.State
            ) {
                // Iterates over a copy, so a listener can add or remove listeners during the
                // callback without a ConcurrentModificationException.
                playerEventListeners.toSet().forEach {
                    it.onPlaybackStateChanged(audiobookPlayer, state)
                }
            }
        }

    fun getAudiobooks(): Map<Guid, Audiobook> = books

    /**
     * Starts loading previously saved audiobooks from disk.
     * Completion is signalled through audiobookLoadingCompleted.
     * */
    fun startLoadingAudiobooksFromDisk() {
        // Only the first call loads. Later calls return at once, so audiobookLoadingCompleted is
        // completed only once.
        if (hasStartedLoadingBooks) return
        hasStartedLoadingBooks = true

        // The map is built here as a local on the file system thread and is merged into books on
        // the main thread only.
        fileSystemExecutor.execute {
            trackStore.load()

            val albums = trackStore.allAlbums()
            // Tracks missing from the store are dropped, and so are albums for which the factory
            // returns null. If two books share a guid, associateBy keeps the last one.
            val books = albums.mapNotNull { album ->
                audiobookFactory.audiobookFromTracks(
                    album.trackGuids.mapNotNull { trackGuid -> trackStore.track(trackGuid) },
                    album
                )
            }.associateBy(Audiobook::guid)
            playingPositionPersister.loadPositions()
            migrations?.migrateGuidCoverFilesToUrlHashCoverFiles(albums)

            mainThreadExecutor.execute {
                hasLoadedBooks = true

                if (this.books.isNotEmpty()) {
                    Log.warn { "Books have been loaded previously" }
                }

                // putAll replaces any existing entry that has the same guid.
                this.books.putAll(books)

                audiobookLoadingCompletedSubject.onSuccess(Unit)
            }
        }
    }

    /**
     * Creates a new book with the given guid.
     * The Book has no tracks after creation.
     * Must be called on the main thread.
     * */
    fun createAudiobook(guid: Guid): Audiobook? {
        // Creating a book before the load finishes would let the later putAll overwrite it with a
        // stored book of the same guid.
        if (!hasLoadedBooks) {
            Log.error("Cannot create books before books have been loaded from disk")
            return null
        }
        if (audiobook(guid) != null) {
            Log.error("Book with guid '$guid' exists already.")
            return null
        }

        val book = audiobookFactory.newAudiobook(guid)
        books[guid] = book
        return book
    }

    /**
     * Returns the currently used audiobook with the given guid.
     * Returns null if there is no audiobook with that guid, or if it isn't used by the library yet.
     * Must be called on the main thread.
     * */
    fun audiobook(guid: Guid): Audiobook? = books[guid]

    /**
     * Deletes the audiobook from the database.
     * The tracks and album will be deleted also from the library.
     * Must be called on the main thread.
     * */
    fun deleteAudiobook(audiobook: Audiobook) {
        if (!books.containsKey(audiobook.guid)) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error { "Trying to delete a book that wasn't added previously in the library." }
            DebugUtils.printStackTrace(2)
            return
        }

        // The player is dropped before the book is invalidated and its tracks are deleted.
        if (audiobookPlayer?.audiobook?.guid == audiobook.guid) {
            audiobookPlayer?.invalidate()
            audiobookPlayer = null
        }

        // A non-null loadingState means loading is in progress. It is stopped and its tracks are
        // deleted.
        if (audiobook.loadingState != null) {
            audiobook.stopLoading(stopPlayer = true)
        }

        playingPositionPersister.removePosition(audiobook.guid)

        audiobook.invalidate()
        books.remove(audiobook.guid)
        // A book with no album has nothing to remove from the track store.
        audiobook.album?.guid?.let(trackStore::delete)
    }

    /**
     * Deletes the audiobook from the database.
     * The tracks and album will be deleted also from the library.
     * Must be called on the main thread.
     * */
    fun deleteAudiobook(guid: Guid) {
        val audiobook = this.audiobook(guid) ?: return
        deleteAudiobook(audiobook)
    }

    /**
     * The stored position is looked up by the guid's string form.
     */
    fun playingPositionForAudiobook(guid: Guid, positionCallback: (Position?) -> Unit) =
        playingPositionPersister.readStoredPosition(guid.toString(), positionCallback)

    fun playingPositionsForAudiobook(guids: List<Guid>, positionsCallback: (Map<Guid, Position?>) -> Unit) =
        playingPositionPersister.readStoredPositions(guids, positionsCallback)

    fun hasAudiobookPlayer(audiobook: Audiobook): Boolean {
        val audiobookPlayer = this.audiobookPlayer
        // An invalidated player does not count, even when it belongs to this book.
        return audiobookPlayer != null &&
            audiobookPlayer.audiobook?.guid == audiobook.guid &&
            !audiobookPlayer.invalidated
    }

    /**
     * Returns an AudiobookPlayer for this Library.
     * If there is already an Audiobook player for this book, it will be returned.
     * If there is already an Audiobook player for another book,
     * it will stop playing and a new Player will be created.
     * Only one AudiobookPlayer exists per Library at any time.
     * Must be called on the main thread.
     */
    fun audiobookPlayer(
        audiobook: Audiobook,
        position: Position? = null,
        metadata: PlaybackMetadata? = null
    ): AudiobookPlayer {
        // If we've already have a player for this book, let's return it
        if (this.audiobookPlayer?.audiobook?.guid == audiobook.guid &&
            this.audiobookPlayer != null &&
            !this.audiobookPlayer!!.invalidated
        ) {
            Log.debug { "Book hasn't changed, returning existing player" }
            return this.audiobookPlayer!!
        }

        if (this.audiobookPlayer != null) {
            Log.debug { "Book has changed, invalidating existing player" }
            this.audiobookPlayer?.invalidate()
            this.audiobookPlayer = null
        }

        Log.debug { "Creating player for book: ${audiobook.guid}" }
        // Throws IllegalStateException when metadata is null. Only the reuse path above accepts a
        // call without metadata.
        check(metadata != null)
        this.audiobookPlayer =
            AudiobookPlayer(this, context, audiobook, position, metadata).apply {
                // State changes of this player are forwarded to every listener added through
                // addPlayerEventListener.
                addListener(
                    AudiobookPlayerListener(
                        audiobookPlayer = this,
                        forwarderListener = playerEventListenerForwarder
                    )
                )
            }

        return this.audiobookPlayer!!
    }
    /**
     * Does nothing when no player is open.
     */
    fun closeAudiobookIfOpen() {
        this.audiobookPlayer?.invalidate()
        this.audiobookPlayer = null
    }

    fun setAnalyticsExtraAttributes(extraAttributes: Map<String, Any>?) {
        playerAnalyticsEventListeners.setAnalyticsExtraAttributes(extraAttributes)
    }

    fun addPlayerAnalyticsEventListener(playerAnalyticsEventListener: PlayerAnalyticsEventListener) {
        playerAnalyticsEventListeners.addListener(playerAnalyticsEventListener)
    }

    fun removePlayerAnalyticsEventListener(playerAnalyticsEventListener: PlayerAnalyticsEventListener) {
        playerAnalyticsEventListeners.removeListener(playerAnalyticsEventListener)
    }

    fun addPlayerEventListener(playerEventListener: PlayerEventListener) {
        playerEventListeners.add(playerEventListener)
    }

    fun removePlayerEventListener(playerEventListener: PlayerEventListener) {
        playerEventListeners.remove(playerEventListener)
    }
}
