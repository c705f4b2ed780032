/*
 * Gson target for the resolved-URL JSON body.
 */
package fi.selbenix.booklibraryui.audiobooks

import com.google.gson.annotations.SerializedName
import java.net.URL

data class PlaybackUrlResponse(
    @SerializedName("url") val url: URL,
)
