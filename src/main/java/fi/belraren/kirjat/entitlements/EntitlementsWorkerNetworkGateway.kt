/*
 * Fetches entitlements for a username and password with one request that carries a Basic
 * Authorization header and a 15-second timeout. The status code decides the outcome: a parsed
 * response with its raw text, or an EntitlementsException whose type tells an access problem from
 * a network one.
 */
package fi.belraren.kirjat.entitlements

import fi.selbenix.booksappui.entitlements.EntitlementsException
import fi.selbenix.booksappui.entitlements.ErrorType
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.networking.NetworkUtils
import fi.selbenix.common.rx.URLDownloadRequest
import java.net.URL
import kotlin.text.Charsets

class EntitlementsWorkerNetworkGateway(
    private val entitlementsWorkerUrl: URL,
    downloadQueue: IUrlDownloadQueue,
) {
    private val urlAsyncFactory = UrlAsyncFactory(downloadQueue)

    suspend fun entitlements(username: String, password: String): Pair<EntitlementsWorkerResponse, String> {
        val networkResponse = urlAsyncFactory.makeMemory(
            URLDownloadRequest(
                url = entitlementsWorkerUrl,
                headers = mapOf("Authorization" to NetworkUtils.encodeBasicAuthorization(username, password)),
                timeoutInMilliseconds = 15000,
            ),
        )
        // Integer division picks the status class: 204 gives 2, 404 gives 4, and 503 or any 1xx or
        // 3xx code falls to the network branch.
        return if (networkResponse.statusCode / 100 == 2) {
            val dataString = String(networkResponse.bytes, Charsets.UTF_8)
            // A 2xx body that fails to parse counts as an entitlements error, the same as a 4xx
            // status.
            val response = EntitlementsWorkerResponse.response(dataString) ?: throw EntitlementsException(ErrorType.ENTITLEMENTS)
            Pair(response, dataString)
        } else if (networkResponse.statusCode / 100 == 4) {
            throw EntitlementsException(ErrorType.ENTITLEMENTS)
        } else {
            throw EntitlementsException(ErrorType.NETWORK)
        }
    }

    enum class Error {
        NETWORK,
        ENTITLEMENTS,
        ;

        lateinit var exception: Exception

        /**
         * Stores the exception on the constant and returns that constant, so it can be used
         * inline.
         */
        fun exception(exception: Exception): Error {
            this.exception = exception
            return this
        }
    }
}
