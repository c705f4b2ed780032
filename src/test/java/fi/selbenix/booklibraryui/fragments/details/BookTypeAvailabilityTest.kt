/*
 * A plain JUnit test built on two BookMetadata values, one with audio only and one with epub only.
 * It checks BookListFragmentHelper.bookListFilteredBooks's per-filter sizes and
 * isBookTypeAvailable's answer per format. The book helper fills every other constructor argument
 * with null or a fixed value, so only the two format flags differ between the items.
 */
package fi.selbenix.booklibraryui.fragments.details

import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.common.Guid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Which formats an item offers decides its buttons and the lists' filters. */
class BookTypeAvailabilityTest {
    private val audiobook = book("11111111-1111-1111-1111-111111111111", hasAudio = true)
    private val ebook = book("22222222-2222-2222-2222-222222222222", hasEpub = true)

    @Test
    fun filtersAndFormatsFollowTheMetadata() {
        // Each filter is reduced to its list size: both books fall under ALL, while only the
        // audiobook falls under AUDIOBOOKS. The order ALL then AUDIOBOOKS is part of what is
        // checked.
        val counts = BookListFragmentHelper.bookListFilteredBooks(listOf(audiobook, ebook)).map { it.first to it.second.size }
        assertEquals(listOf(Filter.ALL to 2, Filter.AUDIOBOOKS to 1), counts)
        // A null input still yields both filters, each with an empty list rather than no entries.
        assertEquals(listOf(Filter.ALL to 0, Filter.AUDIOBOOKS to 0), BookListFragmentHelper.bookListFilteredBooks(null).map { it.first to it.second.size })

        assertTrue(isBookTypeAvailable(BookType.AUDIOBOOK, audiobook))
        assertFalse(isBookTypeAvailable(BookType.EPUB, audiobook))
        assertTrue(isBookTypeAvailable(BookType.EPUB, ebook))
        // EDITION is unavailable for a book built with editionsUuid = null, even though it has an
        // epub.
        assertFalse(isBookTypeAvailable(BookType.EDITION, ebook))
    }

    private fun book(guid: String, hasAudio: Boolean = false, hasEpub: Boolean = false) = BookMetadata(
        author = "Author", artist = null, title = "Book $guid", publisherName = null, extraMetadata = null,
        guid = Guid.newGuid(guid)!!, editionsUuid = null, coverUrl = null, coverWidth = 200, coverHeight = 300,
        audioDuration = null, _hasAudio = hasAudio, hasEpub = hasEpub, textExternalIds = null, audioExternalIds = null,
        publicationDate = null, audioPublicationDate = null, _description = null, kindString = "book", audio = null,
        related = null, otherFormats = null,
    )
}
