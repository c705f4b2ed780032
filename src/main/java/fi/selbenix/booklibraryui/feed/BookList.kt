/*
 * Serializable named list of book Guids; the JSON key display_name fills displayName, and each
 * Guid is encoded with GuidSerializer.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BookList(
    val name: String,
    @SerialName("display_name")
    val displayName: String?,
    val books: List<@Serializable(with = GuidSerializer::class) Guid>,
)
