/*
 * Holds two optional audio assets read from the same JSON keys by both Gson and
 * kotlinx.serialization.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Packages(
    @SerializedName("richie-multi-1")
    @SerialName("richie-multi-1")
    val drmAsset: AudioAsset?,

    @SerializedName("richie-clear-1")
    @SerialName("richie-clear-1")
    val clearAsset: AudioAsset?,
) : java.io.Serializable {
    /**
     * Returns drmAsset when present, otherwise clearAsset, and null when both are null.
     */
    val asset: AudioAsset?
        get() = drmAsset ?: clearAsset
}
