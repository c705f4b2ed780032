/*
 * Extends Metadata with review text, publisher, audio publication date, article id, book types,
 * separate text and audio external id lists, related entries and optional extra metadata.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.common.Guid
import java.util.Date

interface SharedBookMetadata : Metadata {
    val bookReviewDescription: String?

    val publisherName: String?
    val audioPublicationDate: Date?

    val articleId: String?

    val bookTypes: Collection<BookType>

    val textExternalIds: List<ExternalId>?
    val audioExternalIds: List<ExternalId>?

    val allRelated: Collection<Related>


    /**
     * Looks up an AudioItem by GUID; both the argument and the result may be null.
     */
    fun audioItem(guid: Guid?): AudioItem?


    val extraMetadata: BookExtraMetadata?
}
