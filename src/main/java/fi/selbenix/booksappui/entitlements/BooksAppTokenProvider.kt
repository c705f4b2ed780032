/*
 * Supplies access tokens to shared code from the entitlements provider, which it resolves
 * asynchronously on every request. Depending on why a token was asked for, it returns the cached
 * token, refreshes entitlements once and returns the new token, or gives up. When it gives up, an
 * alert is shown only for book downloads and rating posts.
 */
package fi.selbenix.booksappui.entitlements

import android.content.Context
import fi.selbenix.booksappui.AlertBroadcaster
import fi.selbenix.booksappui.BooksAppProvider
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.Scopes
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.shared.TokenProvider
import kotlinx.coroutines.launch

/**
 * Implementation of [TokenProvider] using [AlpoEntitlementsProvider].
 *
 * If failure happens to get a token it shows appropriate alerts.
 */
class BooksAppTokenProvider(private val context: Context) : TokenProvider {
    private val entitlementsProvider: ProviderSingleWrapper<Optional<AlpoEntitlementsProvider>> =
        BooksAppProvider.entitlementsProvider

    /**
     * Uses the synchronous get, so it reports false when the wrapper returns nothing, the provider
     * is absent, or the provider holds no token.
     */
    override val hasToken: Boolean
        get() = entitlementsProvider.get()?.value?.token != null

    override fun token(
        reason: TokenProvider.RequestReason,
        trigger: TokenProvider.TokenRequestTrigger,
        completion: (String?) -> Unit,
    ) {
        entitlementsProvider.get {
            val provider = it.value
            // Without a provider the caller gets null and no alert is shown.
            if (provider == null) {
                completion(null)
                return@get
            }
            provideToken(provider, reason, trigger, completion)
        }
    }

    private fun provideToken(
        entitlementsProvider: AlpoEntitlementsProvider,
        reason: TokenProvider.RequestReason,
        trigger: TokenProvider.TokenRequestTrigger,
        completion: (String?) -> Unit,
    ) {
        // NoToken returns whatever token is cached, possibly null, without refreshing.
        when (reason) {
            is TokenProvider.RequestReason.NoToken -> completion(entitlementsProvider.token)
            is TokenProvider.RequestReason.NoAccess -> {
                // Refresh entitlements in case the access information is stale
                Scopes.main.launch {
                    // Any Throwable from the refresh is logged and treated like a response without
                    // a JWT, so completion is still called from the coroutine.
                    val response = try {
                        entitlementsProvider.refreshEntitlements()
                    } catch (e: Throwable) {
                        Log.warn(e)
                        null
                    }
                    val jwt = response?.jwt
                    if (jwt != null) {
                        completion(jwt)
                    } else {
                        showAlertIfNeeded(trigger)
                        completion(null)
                    }
                }
            }
            is TokenProvider.RequestReason.NoEntitlements -> {
                // Unlike NoAccess, no refresh is attempted; the caller gets null straight away.
                showAlertIfNeeded(trigger)
                completion(null)
            }
        }
    }

    private fun showAlertIfNeeded(trigger: TokenProvider.TokenRequestTrigger) {
        when (trigger) {
            TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD,
            TokenProvider.TokenRequestTrigger.USER_RATINGS_POST -> {
                Log.debug { "Showing alert for trigger: $trigger" }
                AlertBroadcaster.entitlementsErrorAlert(context)
            }
            else -> {
                Log.debug { "Not showing alert for trigger: $trigger" }
            }
        }
    }
}
