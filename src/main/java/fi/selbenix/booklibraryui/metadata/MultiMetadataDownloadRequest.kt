/*
 * Request body listing guids, named book_guids in JSON for both kotlinx.serialization and Gson.
 */
package fi.selbenix.booklibraryui.metadata

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MultiMetadataDownloadRequest(
    @SerialName("book_guids")
    @SerializedName("book_guids")
    val guids: Collection<Guid>
)
