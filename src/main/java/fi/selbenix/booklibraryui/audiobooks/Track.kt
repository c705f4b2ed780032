/*
 * Holds one track's metadata and audio asset, readable by both Gson and kotlinx.serialization
 * under the same JSON names. Album membership may arrive as a set or as a single guid, and
 * albumGuids merges the two on read by writing the result back into the mutable field.
 */
package fi.selbenix.booklibraryui.audiobooks

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.feed.AudioAsset
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Track(
    @Serializable(with = GuidSerializer::class) val guid: Guid,
    val title: String?,
    val artist: String,
    val byteLength: Long,
    val duration: Int,
    val kind: Kind,
    val version: Int,
    @Serializable(with = OptionalUrlSerializer::class) val coverImageUrl: URL?,
    @SerializedName("albumGuids") @SerialName("albumGuids")
    private var baseAlbumGuids: Set<@Serializable(with = GuidSerializer::class) Guid>?,
    @SerializedName("albumGuid") @SerialName("albumGuid")
    @Serializable(with = GuidSerializer::class) private val _albumGuid: Guid? = null,
    val audioAsset: AudioAsset,
) {

    // Falls back to the single album guid when no set is present, and caches the result.
    val albumGuids: Set<Guid>
        get() {
            val ids = baseAlbumGuids
            // For example, a single albumGuid X with no set yields {X}, and neither field yields
            // an empty set.
            if (ids == null) baseAlbumGuids = setOfNotNull(_albumGuid)
            return baseAlbumGuids ?: emptySet()
        }
}
