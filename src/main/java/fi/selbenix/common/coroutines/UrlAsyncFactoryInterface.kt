package fi.selbenix.common.coroutines

import fi.selbenix.common.rx.URLDownloadMemoryResponse
import fi.selbenix.common.rx.URLDownloadRequest

/**
 * Requests as suspending calls: a response of any status returns, a request that got none throws.
 */
interface UrlAsyncFactoryInterface {
    suspend fun makeMemory(url: String): URLDownloadMemoryResponse

    suspend fun makeMemory(request: URLDownloadRequest): URLDownloadMemoryResponse
}
