/*
 * Copies a finished URLDownload's status and body into a plain value.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.urldownload.URLDownload

/**
 * A finished download's status and body.
 */
class URLDownloadMemoryResponse(
    val statusCode: Int,
    val bytes: ByteArray,
) {
    companion object {
        fun make(download: URLDownload): URLDownloadMemoryResponse {
            // A missing body becomes an empty array, so bytes is never null.
            return URLDownloadMemoryResponse(download.httpStatusCode, download.responseData ?: ByteArray(0))
        }
    }
}
