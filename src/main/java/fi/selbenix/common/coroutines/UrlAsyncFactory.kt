/*
 * Turns callback-based downloads from a download queue into suspend calls. makeMemory copies the
 * request's method, headers, content type, upload bytes and timeout onto a memory download. It
 * suspends until the download's completion listener resumes it with a response or an exception.
 * Cancelling the coroutine cancels the download.
 */
package fi.selbenix.common.coroutines

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.URLDownloadMemoryResponse
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setContentType
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class UrlAsyncFactory(
    private val queue: IUrlDownloadQueue,
) : UrlAsyncFactoryInterface {
    override suspend fun makeMemory(url: String): URLDownloadMemoryResponse {
        // An invalid URL string throws here, before any download is created.
        return makeMemory(URLDownloadRequest(URL(url)))
    }

    override suspend fun makeMemory(request: URLDownloadRequest): URLDownloadMemoryResponse {
        return suspendCancellableCoroutine { continuation ->
                val download = queue.urlDownloadFactory.downloadToMemory(request.url)
                download.requestMethod = request.method

                val headers = request.headers
                headers?.forEach {
                    download.setRequestHeader(it.key, it.value)
                }

                request.contentType?.let {
                    download.setContentType(it)
                }

                request.bytesToUpload?.let {
                    download.bytesToUpload = it
                }

                request.timeoutInMilliseconds?.let {
                    download.callTimeout = it.toInt()
                }

                download.listener = object: URLDownload.Listener() {
                    override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                        // A cancelled continuation has already finished with a cancellation
                        // exception, so resuming it again is skipped.
                        if (continuation.isCancelled) {
                            return
                        }
                        if (success) {
                            continuation.resume(URLDownloadMemoryResponse.Companion.make(download))
                        } else {
                            // Only the failure's message is kept, next to the URL, and e is not
                            // attached as the cause.
                            continuation.resumeWithException(Exception("Download failed: ${request.url} - ${e?.localizedMessage}"))
                        }
                    }
                }
                // Registered before queueing, so a cancellation at any point after this stops the
                // download.
                continuation.invokeOnCancellation {
                    download.cancel()
                }

                // Queued last, so every setting and the listener are in place before the queue can
                // start the download.
                queue.queueDownload(download)
            }
    }
}
