/*
 * Holds an optional audio key identifier, named AUDIO for both kotlinx.serialization and Gson.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KeyIdentifiers(
    @SerialName("AUDIO")
    @SerializedName("AUDIO")
    val audio: String?
) : java.io.Serializable
