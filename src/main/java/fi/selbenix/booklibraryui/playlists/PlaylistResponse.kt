/*
 * Holds a playlist as a Gson-mapped record and exposes it through the Metadata interface, so a
 * playlist can be handled like other media. Constructor fields carry the playlist data, while the
 * remaining Metadata members return fixed answers: kind PLAYLIST, audio present, no author, epub,
 * edition or publication date.
 */
package fi.selbenix.booklibraryui.playlists

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import java.net.URL
import java.util.Date
import java.util.UUID

data class PlaylistResponse(
    val tracks: List<Guid>,
    val name: String,
    override val description: String?,
    @SerializedName("coverImageURL") override val coverUrl: URL?,
    @SerializedName("playlistId") override val guid: Guid,
    val revision: Int,
    val editable: Boolean,
    val changedAt: Date,
    override val isMusic: Boolean = true,
    override val isFreelyAvailable: Boolean = false,
    override val audioDuration: Int? = null,
    override val isPodcast: Boolean = false,
) : Metadata {

    override val title: String
        get() = name

    override val kind: MediaKind
        get() = MediaKind.PLAYLIST

    override val authorOrArtist: String?
        get() = null

    /**
     * No cover size is known, so both dimensions are reported as 0.
     */
    override val coverHeight: Int
        get() = 0

    override val coverWidth: Int
        get() = 0

    override val hasAudio: Boolean
        get() = true

    override val hasAudiobook: Boolean
        get() = false

    override val hasEdition: Boolean
        get() = false

    override val hasEpub: Boolean
        get() = false

    override val publicationDate: Date?
        get() = null

    companion object {

        /**
         * Builds a fresh editable playlist at revision 0, stamped with the current time; the
         * default guid wraps a random UUID and throws if Guid.newGuid returns null.
         */
        fun new(
            tracks: List<Guid>,
            name: String,
            guid: Guid = Guid.newGuid(UUID.randomUUID().toString())!!
        ) = PlaylistResponse(
            tracks = tracks,
            name = name,
            description = null,
            coverUrl = null,
            guid = guid,
            revision = 0,
            editable = true,
            changedAt = Date()
        )
    }
}
