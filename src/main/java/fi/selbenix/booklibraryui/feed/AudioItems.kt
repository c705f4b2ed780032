/*
 * Wraps a feed's list of AudioItem entries under the "items" key, readable by Gson or
 * kotlinx.serialization.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
public data class AudioItems(
    @SerializedName("items") val items: List<AudioItem>?
) : java.io.Serializable
