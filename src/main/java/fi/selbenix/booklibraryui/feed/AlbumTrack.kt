/*
 * Serializable record linking an audio item to its album's Guid.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.common.Guid
import kotlinx.serialization.Serializable

@Serializable
data class AlbumTrack(
    val audioItem: AudioItem,
    val albumGuid: Guid
)
