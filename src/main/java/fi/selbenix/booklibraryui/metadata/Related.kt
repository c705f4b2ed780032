/*
 * Groups related composition members and related book lists, both nullable.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.feed.CompositionMember
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Related(
    val members: List<CompositionMember>?,
    @SerialName("book_lists")
    val bookLists: Map<String, RelatedBookList>?
) : java.io.Serializable
