/*
 * Fetches entitlements for a token through the shared download queue and turns every outcome into
 * either a parsed response or an EntitlementsError carrying a type. setUrl must be called before
 * entitlements, or the call fails with NO_URL.
 */
package fi.selbenix.booksappui.entitlements

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.URLDownloadMemoryResponse
import fi.selbenix.common.rx.URLDownloadRequest

import java.net.URL

public class AlpoEntitlementsNetworkGateway(downloadQueue: IUrlDownloadQueue) {
    private val urlAsyncFactory = UrlAsyncFactory(downloadQueue)
    private var alpoUrl: URL? = null

    public fun setUrl(url: URL) {
        alpoUrl = url
    }

    /** Retrieve entitlements based on token */
    @Throws(EntitlementsError::class)
    public suspend fun entitlements(token: String): AlpoEntitlementsResponse {
        val url = alpoUrl ?: throw EntitlementsError(ErrorType.NO_URL)
        // The token is sent only as the X-TOKEN header.
        val responses = URLDownloadRequest(url, headers = mapOf("X-TOKEN" to token))

        // Any download failure is logged and becomes null, as is a cast failure when the result is
        // not a memory response, so both end up as NETWORK below.
        val response = runCatching { urlAsyncFactory.makeMemory(responses) as URLDownloadMemoryResponse }
            .getOrElse {
                Log.warn(it)
                null
            }
        val content = response?.bytes?.let(::String)

        // A blank body is a NETWORK failure even on 2xx, so 204 gives NETWORK. 404 gives
        // ENTITLEMENTS, and 302 or 500 give NETWORK. A 200 whose body the parser rejects with null
        // gives INVALID_RESPONSE.
        when {
            response == null || content.isNullOrBlank() -> throw EntitlementsError(ErrorType.NETWORK)
            // 2xx Successful!
            (response.statusCode / 100 == 2) -> return AlpoEntitlementsResponseParser.parseTokenFromResponse(content)
                ?: throw EntitlementsError(ErrorType.INVALID_RESPONSE)
            // 4xx client errors
            (response.statusCode / 100 == 4) -> throw EntitlementsError(ErrorType.ENTITLEMENTS)
            // everything else
            else -> throw EntitlementsError(ErrorType.NETWORK)
        }
    }

    public enum class ErrorType {
        NETWORK,
        ENTITLEMENTS,
        NO_URL,
        INVALID_RESPONSE,
    }

    public class EntitlementsError(public val type: ErrorType) : Exception()
}
