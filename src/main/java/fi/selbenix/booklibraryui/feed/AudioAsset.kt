/*
 * Describes one audio asset deserialized from snake_case JSON keys, with annotations for both
 * kotlinx.serialization and Gson. The raw duration and format index stay private and are exposed
 * through computed properties, and DRM is inferred from the presence of an audio key id.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import fi.selbenix.common.UrlSerializer
import java.net.URL
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AudioAsset(
    @SerialName("asset_id")
    @SerializedName("asset_id")
    @Serializable(with = GuidSerializer::class)
    val assetId: Guid?,
    @SerialName("key_ids")
    @SerializedName("key_ids")
    val keyIds: KeyIdentifiers?,
    @SerialName("url")
    @SerializedName("url")
    @Serializable(with = UrlSerializer::class)
    val url: URL,
    @SerialName("duration")
    @SerializedName("duration")
    private val _duration: Double,
    @SerialName("length")
    @SerializedName("length")
    val byteLength: Long,
    @SerialName("audio_format")
    @SerializedName("audio_format")
    private val _audioFormat: Int?,
) : java.io.Serializable {
    val audioKeyId: String?
        get() = keyIds?.audio
    /**
     * True only when keyIds is present and its audio id is non-null.
     */
    val hasDrm: Boolean
        get() = audioKeyId != null
    /**
     * Truncates toward zero, so 12.9 becomes 12.
     */
    val duration: Int
        get() = _duration.toInt()

    // A missing format index defaults to DASH
    val audioFormat: AudioFormat
        get() = _audioFormat?.let {
            // Indexes by declaration order: 0 gives DASH and 1 gives MP3, and any other value
            // throws IndexOutOfBoundsException.
            AudioFormat.entries[it]
        } ?: AudioFormat.DASH
}
