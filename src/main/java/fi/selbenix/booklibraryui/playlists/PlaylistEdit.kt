package fi.selbenix.booklibraryui.playlists

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import java.net.URL

/**
 * Body of a playlist create or edit request. An edit names the revision it was based on.
 */
data class PlaylistEdit(
    val tracks: List<Guid>,
    val name: String,
    val previousRevision: Int?,
    val description: String? = null,
    @SerializedName("coverImageURL") val coverUrl: URL? = null,
) {
    companion object {
        fun new(tracks: List<Guid>, name: String): PlaylistEdit = PlaylistEdit(tracks, name, null)

        fun edit(
            tracks: List<Guid>,
            name: String,
            revision: Int,
            description: String? = null,
            coverUrl: URL? = null,
        ): PlaylistEdit = PlaylistEdit(tracks, name, revision, description, coverUrl)
    }
}
