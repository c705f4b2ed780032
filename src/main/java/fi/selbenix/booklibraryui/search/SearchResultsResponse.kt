/*
 * Turns a decoded search response into one list of Metadata by combining the book, album, playlist
 * and podcast episode maps, taking hits in the GUID order the response gives, and passing them
 * with the combined map to mergeMetadataToList; the result is stored in _results for later reads.
 */
package fi.selbenix.booklibraryui.search

import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.common.Guid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SearchResultsResponse(
    private val data: Results?
) {
    private var _results: List<Metadata>? = null

    @Serializable
    data class Results(
        val books: Map<Guid, BookMetadata>,
        val albums: Map<Guid, BookMetadata>,
        val playlists: Map<Guid, BookMetadata>,
        @SerialName("podcast_episodes") val podcastEpisodes: Map<Guid, PodcastEpisode>,
        val order: List<Guid>
    )

    // Built once from the result maps in the server-given order, then cached.
    val results: List<Metadata>
        get() {
            _results?.let { return it }
            /**
             * A null data gives an empty list that is not stored, so each read checks again.
             */
            val data = data ?: return emptyList()

            /**
             * Map plus lets later maps win, so a GUID in both books and playlists resolves to the
             * playlist entry.
             */
            val allResults: Map<Guid, Metadata> = data.books + data.albums + data.playlists + data.podcastEpisodes

            val orderedResults = mergeMetadataToList(buildList {
                for (guid in data.order) {
                    // GUIDs in order that match no map are skipped, and a GUID listed twice is
                    // added twice.
                    allResults[guid]?.let { add(it) }
                }
            }, allResults)

            _results = orderedResults
            return orderedResults
        }
}
