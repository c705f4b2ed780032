/*
 * Builds the filtered item lists for the library view: it fetches metadata for the reading list's
 * guids, adds any playlists, orders everything by recency, and then runs each requested Filter
 * over that same ordered list. Most filters are plain predicates over the merged list, while the
 * downloaded filter may rebuild its list from the library's downloaded files and the
 * currently-reading filter waits on an asynchronous position lookup. Library entries are created
 * for book and podcast items before filtering so download checks can consult them. The returned
 * Single pairs each filter with its result in the order the filters were passed.
 */
package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.BookProgress
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.LastAccessedStore
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.fragments.details.isBookTypeAvailable
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.allGuids
import fi.selbenix.booklibraryui.library.audioGuid
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.library.isAnyCompleted
import fi.selbenix.booklibraryui.library.isAnythingFullyDownloaded
import fi.selbenix.booklibraryui.library.textGuid
import fi.selbenix.booklibraryui.library.upcomingPublicationDate
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.common.Guid
import fi.selbenix.common.unsafeCast
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import io.reactivex.Single

/**
 * A helper class to apply filters to content in library view.
 */
class LibraryFilterController(
    private val readingListController: ReadingListController,
    val lastAccessedStore: LastAccessedStore,
    private val readBooksListStore: ReadBooksListStore?,
    private val shouldGiveAllDownloadedBooks: Boolean,
    private val appContentProvider: AppContentProvider,
    private val bookPositions: BookPositions,
) {

    /**
     * Applies filters to the reading list items and playlists shown in library view.
     * @param filters Filters that should be applied to the content in library view
     * @param bookLibrary BookLibrary instance used for library entries and downloaded books.
     * @param playlistStore PlaylistStore object. If application doesn't have any playlists defined,
     * pass in null.
     * @return Filters that were applied along the list of items that match that filter.
     */
    fun apply(
        filters: List<Filter>,
        bookLibrary: BookLibrary,
        playlistStore: PlaylistStore?,
    ): Single<List<Pair<Filter, List<Metadata>>>> {
        // A null reading list is treated like an empty one, so metadata is still requested and
        // playlists can still appear.
        return Single.just(readingListController.guids ?: emptyList())
            .flatMap { appContentProvider.itemMetadata(it) }
            .map { contentList ->
                (contentList + (playlistStore?.allPlaylists() ?: emptyList()))
                    .sortedBy { it.title }
                    .sortedByDescending {
                        // Two stable sorts: by title first, then by last-access date descending
                        // (falling back to a playlist's changedAt), so title order only breaks
                        // ties. Items with neither date compare as null, which Kotlin orders below
                        // any date, so they end up last in alphabetical order.
                        lastAccessedStore.lastAccessDate(it.guid) ?: (it as? PlaylistResponse)?.changedAt
                    }
            }
            .flatMap { contentList ->
                val bookLibraryEntries = contentList
                    .filter { it is BookMetadata || it is PodcastEpisode }
                    .mapNotNull { bookLibrary.getOrCreateLibraryEntry(it) }
                    .associateBy { it.guid }

                // Every filter starts from this merged list, so all of them share the recency
                // order set above.
                val readingListEntries = mergeMetadataToList(contentList)
                // Single.zip delivers results in source order, which is why each result is paired
                // with filters[index]; unsafeCast only restores the element type lost in zip's
                // array of responses.
                Single.zip(filters.map {
                    applyFilter(it, readingListEntries, bookLibraryEntries, bookLibrary, playlistStore)
                }) { responses ->
                    (responses.mapIndexed { index, result -> filters[index] to result.unsafeCast<List<Metadata>>() })
                }
            }
    }

    /**
     * Turns one Filter into a Single of matching items; all branches except DOWNLOADED with
     * shouldGiveAllDownloadedBooks and CURRENTLY_READING are synchronous filters wrapped in
     * Single.just.
     */
    private fun applyFilter(
        filter: Filter,
        readingListEntries: List<Metadata>,
        bookLibraryEntries: Map<Guid, BookLibraryEntry>,
        bookLibrary: BookLibrary,
        playlistStore: PlaylistStore?,
    ): Single<List<Metadata>> {
        return when (filter) {
            Filter.ALL ->
                Single.just(readingListEntries)
            // An audiobook needs both the hasAudiobook flag and an available AUDIOBOOK type,
            // whereas an ebook needs either EPUB or EDITION to be available.
            Filter.AUDIOBOOKS ->
                Single.just(readingListEntries.filter { it.hasAudiobook && isBookTypeAvailable(BookType.AUDIOBOOK, it) })
            Filter.EBOOKS ->
                Single.just(readingListEntries.filter {
                    isBookTypeAvailable(BookType.EPUB, it) || isBookTypeAvailable(BookType.EDITION, it)
                })
            Filter.CURRENTLY_READING ->
                currentlyReadingBooks(readingListEntries)
            // Completion is checked across all guids of an item, so finishing either its text or
            // its audio version counts.
            Filter.COMPLETED ->
                Single.just(readingListEntries.filter { readBooksListStore.isAnyCompleted(it.guids()) })
            Filter.DOWNLOADED ->
                if (shouldGiveAllDownloadedBooks) {
                    // This branch lists what is on disk rather than the reading list, so downloads
                    // missing from the reading list are included and the recency order above does
                    // not apply. Using sets means a guid downloaded as both epub and audiobook is
                    // requested once.
                    val downloadedEpubs = bookLibrary.downloadedEpubs.toSet()
                    val downloadedAudiobooks = bookLibrary.downloadedAudiobooks.toSet()
                    // Playlist guids are subtracted so playlists never appear in this branch's
                    // result.
                    val playlistsInLibrary = playlistStore?.allPlaylists()?.map { it.guid } ?: emptyList()
                    Single.just((downloadedEpubs + downloadedAudiobooks - playlistsInLibrary).toList())
                        .flatMap { appContentProvider.itemMetadata(it) }
                        .map { mergeMetadataToList(it) }
                } else {
                    // Only reading-list items are kept: books and podcast episodes with something
                    // fully downloaded per their library entries, playlists whose disk state is
                    // DOWNLOADED, and nothing of any other type.
                    Single.just(
                        readingListEntries.filter {
                            when (it) {
                                is SharedBookMetadata, is PodcastEpisode -> it.isAnythingFullyDownloaded(bookLibraryEntries)
                                is PlaylistResponse ->
                                    playlistStore?.downloadState(it.guid)?.diskState == Audiobook.DiskState.DOWNLOADED
                                else -> false
                            }
                        }
                    )
                }
            Filter.MUSIC ->
                Single.just(readingListEntries.filter { it.kind == MediaKind.ALBUM })
            Filter.PLAYLISTS ->
                Single.just(readingListEntries.filter { it.kind == MediaKind.PLAYLIST })
            Filter.PODCASTS ->
                Single.just(readingListEntries.filter { it.isPodcast })
            Filter.UPCOMING ->
                Single.just(readingListEntries.filter { it.upcomingPublicationDate() != null })
        }
    }

    private fun currentlyReadingBooks(books: List<Metadata>): Single<List<Metadata>> {
        // Without a read-books store this filter yields an empty list rather than failing.
        readBooksListStore ?: return Single.just(emptyList())
        // The Single succeeds only when the positions callback runs, which supplies epub and
        // audiobook positions keyed by guid for every guid of the given books.
        return Single.create { emitter ->
            bookPositions.positions(allGuids(books)) { epubs, audiobooks ->
                val filtered = books.filter { book ->
                    val anyCompleted = readBooksListStore.isAnyCompleted(book.guids())
                    // Either position may be missing for an item, and the completed flag is
                    // combined with whatever positions exist.
                    val progress = BookProgress.combinedProgress(
                        epubs[book.textGuid],
                        audiobooks[book.audioGuid],
                        anyCompleted
                    )
                    BookProgress.isCurrentlyReading(progress, anyCompleted)
                }
                // The filtered list keeps the input order of the books.
                emitter.onSuccessIfNotDisposed(filtered)
            }
        }
    }
}
