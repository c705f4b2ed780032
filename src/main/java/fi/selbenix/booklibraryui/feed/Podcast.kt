/*
 * Holds one podcast and its episodes as a kotlinx.serialization data class that the library's
 * formats can encode and decode.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.common.DateSerializer
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName sets the wire names of the multi-word fields, so htmlDescription is read and written
 * as html_description. The Guid, URL and Date fields go through the named serializers. Every field
 * except guid and title is nullable.
 */
@Serializable
data class Podcast(
    @Serializable(with = GuidSerializer::class) val guid: Guid,
    val title: String,
    val description: String?,
    @SerialName("html_description") val htmlDescription: String?,
    @Serializable(with = OptionalUrlSerializer::class)
    @SerialName("cover_url")
    val coverUrl: URL?,
    @Serializable(with = OptionalUrlSerializer::class)
    @SerialName("rss_feed_url")
    val rssFeedUrl: URL?,

    @Serializable(with = DateSerializer::class) @SerialName("last_modified") val lastModifiedDate: Date?,
    @Serializable(with = DateSerializer::class) @SerialName("publication_date") val publicationDate: Date?,
    val episodes: Collection<PodcastEpisode>?
)
