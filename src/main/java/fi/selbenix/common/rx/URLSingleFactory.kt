/*
 * Adapts the coroutine-based UrlAsyncFactory to RxJava: each subscription to a Single runs one
 * request through the given queue, and disposing it cancels that request.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import io.reactivex.Single
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Requests as Singles: a response of any status succeeds, a request that got none fails with
 * DownloadError.
 */
class URLSingleFactory private constructor(queue: IUrlDownloadQueue) {
    private val asyncFactory = UrlAsyncFactory(queue)

    fun makeMemorySingle(request: URLDownloadRequest): Single<URLDownloadMemoryResponse> {
        // Unconfined starts the request on the subscribing thread, without a dispatch hop.
        return coroutineSingle(CoroutineScope(Dispatchers.Unconfined)) {
            try {
                asyncFactory.makeMemory(request)
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Rethrown as is, so that cancellation is not reported as a DownloadError.
                throw e
            } catch (e: Exception) {
                throw DownloadError(request.url, e)
            }
        }
    }

    companion object {
        fun make(queue: IUrlDownloadQueue): URLSingleFactory = URLSingleFactory(queue)
    }
}
