/*
 * Keeps the user's entitlements, fetched with stored credentials through a network gateway and
 * cached in a file, and reports changes to access listeners and a login-state stream. setUrl
 * builds the gateway and starts a fetch; any fetch before that fails to listeners as not
 * configured. Each fetch takes a new counter value, and only the latest fetch may apply its
 * result. Access needs a username and entitlements that are present and not expired; reading
 * hasAccess with expired entitlements starts a refresh.
 */
package fi.belraren.kirjat.entitlements

import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booksappui.entitlements.EntitlementsException
import fi.selbenix.booksappui.entitlements.ErrorType
import fi.selbenix.booksappui.entitlements.LoginStateProvider
import fi.selbenix.booksappui.entitlements.UserInformationGateway
import fi.selbenix.common.Helpers
import fi.selbenix.common.Scopes
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.launch
import java.io.File
import java.net.URL

class EntitlementsWorkerEntitlementsProvider(
    private val appdataNetworking: AppdataNetworking,
    private val authDetailsGateway: AuthDetailsGateway,
    private val bearerTokenGateway: TokenGateway,
    private val cacheFile: File,
) : LoginStateProvider, AccessUpdateProvider, UserInformationGateway {
    private var entitlements: ExpiringEntitlements? = null
    private var entitlementsGateway: EntitlementsWorkerNetworkGateway? = null
    /**
     * Incremented on every fetch; a finished fetch applies its result only if no later fetch has
     * started since.
     */
    private var promiseCounter: Int = 0
    private val accessInformationListeners = mutableListOf<AccessUpdateProvider.Listener>()
    private val loginStateDidChangePublisher = PublishSubject.create<Unit>()

    init {
        // Restores entitlements from the cache file so access can be answered before any fetch; a
        // missing or unparsable file leaves them null.
        loadCachedEntitlements()
    }

    override val isLoggedIn: Boolean
        get() = authDetailsGateway.username != null

    override val loginStateDidChange: Observable<Unit>
        get() = loginStateDidChangePublisher

    /**
     * Goes through hasAccess, so reading the token can start a refresh when entitlements have
     * expired.
     */
    override val token: String?
        get() = if (hasAccess) bearerTokenGateway.token else null

    override val email: String?
        get() = authDetailsGateway.username

    fun setUrl(url: URL) {
        // Replacing the gateway fetches at once with the stored credentials, which discards
        // entitlements if either credential is missing.
        entitlementsGateway = EntitlementsWorkerNetworkGateway(url, appdataNetworking as IUrlDownloadQueue)
        refreshEntitlementsIgnoringExpiry()
    }

    override fun refreshEntitlementsIgnoringExpiry() {
        startNetworkUpdate()
    }

    fun userSignIn() {
        // Login-state observers hear of this only after a fetch succeeds; with missing credentials
        // old entitlements are dropped instead, which also notifies them if any were held.
        startNetworkUpdate { notifySignInStateDidChange() }
    }

    override fun clear() {
        authDetailsGateway.clear()
        bearerTokenGateway.token = null
        // Listeners and login observers are notified only if entitlements were held; clearing with
        // none stored is silent.
        forgetOldEntitlements()
    }

    val hasAccess: Boolean
        get() {
            if (!isLoggedIn) return false
            refreshEntitlementsIfExpired()
            // True only for non-null entitlements whose hasExpired is false.
            return entitlements?.hasExpired != true && entitlements != null
        }

    override fun addAccessUpdateListener(listener: AccessUpdateProvider.Listener) {
        // Duplicate registrations are ignored, so each listener is called once per event.
        if (!accessInformationListeners.contains(listener)) {
            accessInformationListeners.add(listener)
        }
    }

    override fun removeAccessUpdateListener(listener: AccessUpdateProvider.Listener) {
        accessInformationListeners.remove(listener)
    }

    private fun forgetOldEntitlements() {
        if (entitlements != null) {
            deleteCachedEntitlements()
            // A removal is reported as a successful update, since the access information changed
            // to none.
            notifyListenersOfSuccess()
            notifySignInStateDidChange()
        }
    }

    private fun loadCachedEntitlements() {
        val content = Helpers.loadStringFromDisk(cacheFile) ?: return
        val response = EntitlementsWorkerResponse.response(content) ?: return
        entitlements = ExpiringEntitlements.fromResponse(response)
    }

    private fun startNetworkUpdate(onSuccess: (() -> Unit)? = null) {
        val email = authDetailsGateway.username
        val password = authDetailsGateway.password
        // Both parts are required; with either missing, stored entitlements are discarded rather
        // than fetched.
        if (email != null && password != null) {
            fetchEntitlements(email, password, onSuccess)
        } else {
            forgetOldEntitlements()
        }
    }

    private fun fetchEntitlements(email: String, password: String, onSuccess: (() -> Unit)? = null) {
        // Incremented even when no gateway is set, which makes any fetch still in flight stale.
        val promiseId = ++promiseCounter
        val gateway = entitlementsGateway
        if (gateway != null) {
            Scopes.main.launch { fetchEntitlements(gateway, email, password, promiseId, onSuccess) }
        } else {
            notifyListenersOfError(Exception("Entitlements worker gateway not configured"), FailureReason.Other)
        }
    }

    private suspend fun fetchEntitlements(
        entitlementsGateway: EntitlementsWorkerNetworkGateway,
        email: String,
        password: String,
        promiseId: Int,
        onSuccess: (() -> Unit)?,
    ) {
        val result = runCatching { entitlementsGateway.entitlements(email, password) }
        // Results of requests superseded by a newer one are ignored
        result.onSuccess { (response, data) ->
            if (promiseId == promiseCounter) {
                entitlements = ExpiringEntitlements.fromResponse(response)
                // Caches the raw response text, so loadCachedEntitlements can parse it again on
                // the next start.
                cacheEntitlementsData(data)
                // A null refreshed token keeps the previous bearer token.
                response.refreshedToken?.let { token -> bearerTokenGateway.token = token }
                notifyListenersOfSuccess()
                onSuccess?.invoke()
            }
        }.onFailure { error ->
            if (promiseId == promiseCounter) {
                val failureReason = when (error) {
                    is EntitlementsException -> {
                        if (error.errorType == ErrorType.ENTITLEMENTS) {
                            // An entitlements error (a 4xx status or unparsable body) signs the
                            // user out; if entitlements were held, clear sends listeners a success
                            // callback before the error below.
                            clear()
                            FailureReason.NoAccess
                        } else {
                            FailureReason.Other
                        }
                    }
                    else -> FailureReason.Other
                }
                notifyListenersOfError(error, failureReason)
            }
        }
    }

    private fun cacheEntitlementsData(data: String) {
        Helpers.saveStringToDisk(cacheFile, data)
    }

    private fun deleteCachedEntitlements() {
        entitlements = null
        // Overwrites the cache with an empty string instead of deleting the file.
        cacheEntitlementsData("")
    }

    private fun refreshEntitlementsIfExpired() {
        if (entitlements?.hasExpired == true) {
            startNetworkUpdate()
        }
    }

    private fun notifyListenersOfSuccess() {
        // Iterates over a copy so listeners may add or remove themselves during the callback.
        for (listener in accessInformationListeners.toList()) {
            listener.accessUpdateProviderDidUpdateAccessInformation(this)
        }
    }

    private fun notifyListenersOfError(throwable: Throwable, failureReason: FailureReason) {
        for (listener in accessInformationListeners.toList()) {
            listener.accessInformationUpdateDidFailWithError(this, throwable, failureReason)
        }
    }

    private fun notifySignInStateDidChange() {
        loginStateDidChangePublisher.onNext(Unit)
    }
}
