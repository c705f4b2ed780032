/*
 * Wraps a decoded podcast JSON document whose podcast sits under the "data" key.
 */
package fi.selbenix.booklibraryui.feed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PodcastResponse(
    @SerialName("data")
    val podcast: Podcast,
)
