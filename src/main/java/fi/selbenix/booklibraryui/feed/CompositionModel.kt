/*
 * Decodes a feed composition of book lists, books, podcast series and episodes, and answers guid
 * lookups against one combined index of books and episodes. updateExtraProperties must run after
 * decoding, because it builds that index and the album track map; before it runs, lookups find no
 * items. Each lookup passes its hits to mergeMetadataToList together with the whole index.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.common.Guid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class CompositionModel(
    @SerialName("book_lists")
    public val bookLists: List<BookList>,
    @SerialName("compositions")
    public val compositions: List<CompositionDescription>,
    @SerialName("books")
    private val books: Map<Guid, BookMetadata>,
    @SerialName("podcast_series")
    public val podcasts: Map<Guid, Podcast>,
    @SerialName("podcast_episodes")
    private val podcastEpisodes: Map<Guid, PodcastEpisode>,
) {
    /**
     * Throws NoSuchElementException when the decoded compositions list is empty.
     */
    public val composition: CompositionDescription
        get() = compositions.first()

    /**
     * Rebuilt only by updateExtraProperties, so it stays stale or empty until that call.
     */
    private var allItems: Map<Guid, Metadata> = mapOf()

    public fun book(
        guid: Guid,
    ): Metadata? = allItems[guid]?.let { some ->
        mergeMetadataToList(listOf(some), allItems).firstOrNull()
    }

    public fun books(
        guids: Collection<Guid>,
    ): List<Metadata> = mergeMetadataToList(guids
        .mapNotNull(allItems::get), allItems)

    public fun bookListBooks(
        name: String?,
    ): List<Metadata>? = bookList(name)?.books
        ?.mapNotNull(allItems::get)
        ?.let { mergeMetadataToList(it, allItems) }

    var albumTracks: Map<Guid, AlbumTrack> = mapOf()
        private set

    // Matches on the list name first, then falls back to the display name.
    private fun bookList(name: String?): BookList? = name?.let {
        bookLists.firstOrNull { it.name == name }
            ?: bookLists.firstOrNull { it.displayName == name }
    }

    // A track already seen is only overwritten when it comes from an album.
    private fun tracksFromAlbums(albums: Collection<BookMetadata>): Map<Guid, AlbumTrack> {
        val map = mutableMapOf<Guid, AlbumTrack>()
        for (album in albums) {
            // Albums without audio items and items without a guid are skipped.
            for (audioItem in album.audioItems ?: continue) {
                val guid = audioItem.guid ?: continue
                // If a guid appears in a non-album and then an album, the album's guid wins; in
                // the reverse order the first album's guid stays.
                if (map[guid] != null && album.kind != MediaKind.ALBUM) continue

                map[guid] = AlbumTrack(audioItem, album.guid)
            }
        }
        return map
    }

    public fun updateExtraProperties() {
        // On a guid present in both maps, the podcast episode replaces the book.
        allItems = books + podcastEpisodes
        albumTracks = tracksFromAlbums(books.values)
    }
}
