/*
 * Sets the visibility of a list item's four read and listen buttons for the kind of metadata being
 * shown. Shared books and podcast episodes get an on-disk or a plain variant per available book
 * type, taken from their library entries. Playlists keep only the plain listen button. The buttons
 * are found by id in the item's root view, so that view must contain all four.
 */
package fi.selbenix.booklibraryui

import android.view.View

import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.fragments.details.isBookTypeAvailable
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.audioLibraryEntry
import fi.selbenix.booklibraryui.library.editionLibraryEntry
import fi.selbenix.booklibraryui.library.epubLibraryEntry
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid

/**
 * Metadata types other than the three listed leave the buttons exactly as they were, which on a
 * reused view can be another item's state.
 */
internal fun setBookListItemButtonStates(metadata: Metadata,
                                         bookLibraryEntries: Map<Guid, BookLibraryEntry>,
                                         view: View,
                                         showStateButtons: Boolean) {

    when (metadata) {
        is SharedBookMetadata,
        is PodcastEpisode -> setBookLibraryEntryItemButtonStates(metadata, bookLibraryEntries, view, showStateButtons)
        is PlaylistResponse -> setPlaylistItemButtonStates(view, showStateButtons)
    }
}

/**
 * For reading and for listening alike, at most one of the two variants is visible, and neither is
 * when the type is unavailable or showStateButtons is false.
 */
private fun setBookLibraryEntryItemButtonStates(metadata: Metadata,
                                                bookLibraryEntries: Map<Guid, BookLibraryEntry>,
                                                view: View,
                                                showStateButtons: Boolean) {
    val readingDiskView = view.findViewById<View>(R.id.bookListReadDiskButton)
    val readingLiquidView = view.findViewById<View>(R.id.bookListReadButton)
    // Reading is offered if either an EPUB or an edition is available for this metadata.
    val isReadingAvailable =
        isBookTypeAvailable(BookType.EPUB, metadata) || isBookTypeAvailable(BookType.EDITION, metadata)
    if (isReadingAvailable && showStateButtons) {
        val epubLibraryEntry = metadata.epubLibraryEntry(bookLibraryEntries)
        val editionLibraryEntry = metadata.editionLibraryEntry(bookLibraryEntries)
        // The disk button wins if either the EPUB entry or the edition entry is on disk, and a
        // missing entry passes null to isOnDisk.
        if (BookLibraryEntry.isOnDisk(epubLibraryEntry?.epubState) || BookLibraryEntry.isOnDisk(editionLibraryEntry?.editionState)) {
            readingDiskView.visibility = View.VISIBLE
            readingLiquidView.visibility = View.GONE
        } else {
            readingDiskView.visibility = View.GONE
            readingLiquidView.visibility = View.VISIBLE
        }
    } else {
        readingDiskView.visibility = View.GONE
        readingLiquidView.visibility = View.GONE
    }

    val listeningDiskView = view.findViewById<View>(R.id.bookListListenDiskButton)
    val listeningLiquidView = view.findViewById<View>(R.id.bookListListenButton)
    // Listening depends only on the AUDIOBOOK type and on the audiobook entry's state.
    val isListeningAvailable = isBookTypeAvailable(BookType.AUDIOBOOK, metadata)
    if (isListeningAvailable && showStateButtons) {
        val audiobookEntry = metadata.audioLibraryEntry(bookLibraryEntries)
        if (BookLibraryEntry.isOnDisk(audiobookEntry?.audiobookState)) {
            listeningDiskView.visibility = View.VISIBLE
            listeningLiquidView.visibility = View.GONE
        } else {
            listeningDiskView.visibility = View.GONE
            listeningLiquidView.visibility = View.VISIBLE
        }
    } else {
        listeningDiskView.visibility = View.GONE
        listeningLiquidView.visibility = View.GONE
    }
}

/**
 * Playlists can only be listened to, so the listen button alone can show, and only when state
 * buttons are enabled.
 */
private fun setPlaylistItemButtonStates(view: View, showStateButtons: Boolean) {
    val mustGoAwayViews = listOf<View>(
        view.findViewById(R.id.bookListReadDiskButton),
        view.findViewById(R.id.bookListReadButton),
        view.findViewById(R.id.bookListListenDiskButton),
    )

    for (v in mustGoAwayViews) {
        v.visibility = View.GONE
    }

  view.findViewById<View>(R.id.bookListListenButton).visibility = if (showStateButtons) View.VISIBLE else View.GONE
}
