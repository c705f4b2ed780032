/*
 * Common read-only view of a library item's metadata, shared by books and podcast episodes, with
 * two flags derived from the others.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.library.Item
import java.io.Serializable
import java.net.URL
import java.util.Date

interface Metadata : Item, Serializable {
    val title: String
    val authorOrArtist: String?
    val isMusic: Boolean
    val isPodcast: Boolean
    val description: String?
    val coverUrl: URL?
    val coverWidth: Int
    val coverHeight: Int
    val publicationDate: Date?
    val hasAudio: Boolean
    val hasAudiobook: Boolean
    val hasEpub: Boolean
    val hasEdition: Boolean
    /**
     * hasAudiobook is not counted here; only hasAudio, hasEpub or hasEdition set this flag.
     */
    val hasAnyDownloads: Boolean
        get() = hasAudio || hasEpub || hasEdition
    /**
     * A zero or negative width or height counts as having no known dimensions.
     */
    val hasCoverDimensions: Boolean
        get() = coverWidth > 0 && coverHeight > 0
    val audioDuration: Int?
    val isFreelyAvailable: Boolean
}
