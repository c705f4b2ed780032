/*
 * Outcome of a remote metadata fetch: the download result, or the Throwable on failure.
 */
package fi.selbenix.booklibraryui.metadata

sealed class RemoteMetadataResult {
    data class Success(val downloadResult: MultiMetadataDownloadResult): RemoteMetadataResult()
    data class Failure(val error: Throwable): RemoteMetadataResult()
}
