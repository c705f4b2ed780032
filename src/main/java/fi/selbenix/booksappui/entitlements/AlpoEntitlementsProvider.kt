/*
 * Fetches entitlements through a gateway built from the download queue, keyed by a user token.
 * refreshEntitlements reads the stored email and token, fetches, then writes the response back
 * into the user information; verifyToken only fetches. Gateway failures are rethrown as
 * EntitlementsException with the provider's own error types.
 */
package fi.selbenix.booksappui.entitlements

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import java.net.URL

internal class AlpoEntitlementsProvider(
    downloadQueue: IUrlDownloadQueue,
    private val alpoUserInformation: AlpoUserInformation
) {
    private val networkGateway = AlpoEntitlementsNetworkGateway(downloadQueue = downloadQueue)

    val token: String?
        get() = alpoUserInformation.token

    fun setUrl(url: URL) = this.networkGateway.setUrl(url = url)

    suspend fun refreshEntitlements(): AlpoEntitlementsResponse {
        val email = alpoUserInformation.email
        val token = alpoUserInformation.token
        val username = alpoUserInformation.username
        // Username may be null; only a missing email or token stops the refresh, and it does so
        // before any network call.
        if (email == null || token == null) {
            throw EntitlementsException(errorType = ErrorType.NO_TOKEN)
        }
        // apply returns the response itself after storing it, so the caller receives the same
        // object that was saved; a failed fetch throws before anything is stored.
        return fetchEntitlements(token = token).apply {
            alpoUserInformation.setUserInformation(
                email = email,
                username = username,
                response = this,
            )
        }
    }

    /**
     * Checks any given token without reading or writing the stored user information.
     */
    suspend fun verifyToken(token: String): AlpoEntitlementsResponse {
        return fetchEntitlements(token = token)
    }

    private suspend fun fetchEntitlements(token: String): AlpoEntitlementsResponse {
        return try {
            networkGateway.entitlements(token = token)
        } catch (error: AlpoEntitlementsNetworkGateway.EntitlementsError) {
            // Map gateway errors to the provider's own error types
            throw when (error.type) {
                // Gateway error types other than NETWORK and ENTITLEMENTS fall through to OTHER.
                AlpoEntitlementsNetworkGateway.ErrorType.NETWORK -> EntitlementsException(errorType = ErrorType.NETWORK)
                AlpoEntitlementsNetworkGateway.ErrorType.ENTITLEMENTS -> EntitlementsException(errorType = ErrorType.ENTITLEMENTS)
                else -> EntitlementsException(errorType = ErrorType.OTHER)
            }
        }
    }
}
