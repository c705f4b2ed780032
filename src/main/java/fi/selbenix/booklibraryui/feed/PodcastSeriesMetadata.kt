/*
 * Adapts a decoded Podcast into the Metadata interface as a podcast series that has audio but no
 * epub, audiobook or edition. Availability and total duration are derived from the episode list
 * once, in the init block.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import java.net.URL
import java.util.Date

/**
 * Represents a podcast series metadata of a single level: podcast series with episodes.
 */
class PodcastSeriesMetadata internal constructor(podcast: Podcast) : Metadata {

    override val isFreelyAvailable: Boolean
    override val audioDuration: Int?

    val episodes: Collection<PodcastEpisode>

    init {
        // A null episode list counts as not freely available and an empty list as freely
        // available; otherwise every episode must be free, so three free episodes and one paid one
        // give false.
        isFreelyAvailable = when {
            podcast.episodes == null -> false
            podcast.episodes.isEmpty() -> true
            else -> podcast.episodes.all { it.isFreelyAvailable }
        }
        // Stays null when episodes is null, and an episode with no duration adds 0, so durations
        // 120, null and 300 give 420.
        audioDuration = podcast.episodes?.sumOf { it.audioDuration ?: 0 }
        // A null episode list becomes an empty list, matching the non-null type of episodes.
        episodes = podcast.episodes ?: emptyList<PodcastEpisode>()
    }
    override val guid: Guid = podcast.guid
    override val kind: MediaKind = MediaKind.PODCAST
    override val hasEpub: Boolean = false
    override val hasAudiobook: Boolean = false
    override val hasEdition: Boolean = false
    override val hasAudio: Boolean = true
    override val isPodcast: Boolean = true
    override val isMusic: Boolean = false

    override val title: String = podcast.title
    override val authorOrArtist: String? = null
    override val coverUrl: URL? = podcast.coverUrl

    /**
     * The podcast data carries no cover size, so width and height are both 0.
     */
    override val coverWidth: Int = 0
    override val coverHeight: Int = 0

    override val description: String? = podcast.description
    override val publicationDate: Date? = null
}
