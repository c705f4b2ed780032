package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName

/**
 * Envelope of the download info response.
 */
data class BookDownloadInfoResponse(
    @SerializedName("data") val downloadInfo: DownloadInfo,
)
