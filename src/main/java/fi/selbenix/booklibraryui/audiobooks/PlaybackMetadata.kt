/*
 * Reduces a Metadata item to the availability data that playback needs: either one free-access
 * flag for the whole item, or one flag per track keyed by Guid. Both forms serialize with kotlinx
 * and with java.io.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import kotlinx.serialization.Serializable

@Serializable
sealed class PlaybackMetadata : java.io.Serializable {
    @Serializable
    data class Full(val isFreelyAvailable: Boolean) : PlaybackMetadata()

    @Serializable
    data class PerTrack(val tracks: Map<@Serializable(with = GuidSerializer::class) Guid, Track>) : PlaybackMetadata() {
        @Serializable
        data class Track(val isFreelyAvailable: Boolean) : java.io.Serializable
    }

    companion object {
        fun from(metadata: Metadata): PlaybackMetadata {
            return when (metadata) {
                is PodcastEpisode,
                is SharedBookMetadata,
                is PlaylistResponse,
                -> Full(metadata.isFreelyAvailable)

                is PodcastSeriesMetadata -> {
                    // Each series episode becomes one entry keyed by its guid; if two episodes
                    // share a guid, associate keeps the later one, and an empty episode list gives
                    // an empty map.
                    PerTrack(
                        metadata.episodes.associate { episode ->
                            episode.guid to PerTrack.Track(episode.isFreelyAvailable)
                        },
                    )
                }
                else -> {
                    // Any other Metadata subtype is also treated as one whole item.
                    Full(metadata.isFreelyAvailable)
                }
            }
        }
    }
}
