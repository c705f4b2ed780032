/*
 * Declares a lookup that returns an optional title and description to overlay on a book cover,
 * chosen by the book's Guid and the screen context where the cover appears.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.Guid

interface BookCoverOverlayProvider {
    fun overlayForBookCover(guid: Guid, type: Type): Description?

    data class Description(val title: String, val description: String)
    enum class Type {
        FEATURED_BOOK,
        FEATURED_PODCAST,
        FEATURED_BOOK_LIST_ITEM,
        LIBRARY_LIST_ITEM,
        CATEGORY_LIST_ITEM,
        SEARCH_LIST_ITEM,
        PODCAST_LIST_ITEM,
        BOOK_DETAILS,
    }
}
