/*
 * Holds optional extra details about a book, decoded with kotlinx.serialization. Hyphenated or
 * lowercase source keys map to Kotlin property names through @SerialName, and the page count is
 * read with a lenient integer serializer.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.common.OptionalLenientIntSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class also implements java.io.Serializable, so an instance can go through Java object
 * serialization. Every property is a nullable String, Int or Boolean, and Java serialization can
 * write all of those.
 */
@Serializable
data class BookExtraMetadata(
    val category: String?,
    val language: String?,
    @SerialName("pagecount")
    @Serializable(with = OptionalLenientIntSerializer::class)
    val pageCount: Int?,
    val description: String?,
    val translation: String?,
    @SerialName("audiobook-isbn")
    val audiobookIsbn: String?,
    @SerialName("published-year")
    val publishedYear: String?,
    @SerialName("audiobook-length")
    val audiobookLength: String?,
    @SerialName("audiobook-narrator")
    val audiobookNarrator: String?,
    @SerialName("bookreview-description")
    val bookreviewDescription: String?,
    @SerialName("articleid")
    val articleId: String?,
    @SerialName("is_podcast")
    val isPodcast: Boolean?,
    @SerialName("original-publication-date")
    val originalPublicationDate: String?,
) : java.io.Serializable
