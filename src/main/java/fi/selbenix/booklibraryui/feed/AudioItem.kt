/*
 * Describes one audio entry of a feed so that either Gson or kotlinx.serialization can decode it.
 * Each property carries a key for both libraries, mapping snake_case keys to camelCase names, and
 * every constructor property is nullable.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import fi.selbenix.common.LenientIntSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class AudioItem(
    @SerializedName("title") val title: String?,
    @SerializedName("artist") val artist: String?,
    @SerializedName("length") val length: Long?,
    @Serializable(with = LenientIntSerializer::class) @SerializedName("duration") val duration: Int?,
    @SerializedName("guid") val guid: Guid?,
    @SerialName("composed_by") @SerializedName("composed_by") val composedBy: String?,
    @SerialName("lyrics_by") @SerializedName("lyrics_by") val lyricsBy: String?,
    @SerialName("arranged_by") @SerializedName("arranged_by") val arrangedBy: String?,
    @SerialName("pkgs") @SerializedName("pkgs") val packages: Packages?
) : java.io.Serializable {

    /**
     * Has no backing field, so neither serializer writes it. It yields null whenever packages is
     * null.
     */
    val audioAsset: AudioAsset?
        get() = packages?.asset
}
