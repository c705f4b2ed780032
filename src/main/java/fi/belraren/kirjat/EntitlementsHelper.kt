/*
 * Answers the library's token requests from the shared entitlements provider, choosing a path by
 * reason. A missing token is served from the stored token or, for some triggers, by showing the
 * sign-in view. A missing access first refreshes entitlements and then returns the new token, and
 * a missing entitlement returns null at once. configure must have been called with an activity
 * before a sign-in view can be shown.
 */
package fi.belraren.kirjat

import android.app.Activity
import fi.belraren.kirjat.entitlements.AccessUpdateProvider
import fi.belraren.kirjat.entitlements.EntitlementsWorkerEntitlementsProvider
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.shared.TokenProvider.RequestReason
import fi.selbenix.common.shared.TokenProvider.TokenRequestTrigger
import fi.selbenix.common.shared.TokenProvider.TokenRequestTrigger.*

object EntitlementsHelper : TokenProvider {
    private val entitlementsProvider: ProviderSingleWrapper<EntitlementsWorkerEntitlementsProvider> =
        Provider.entitlementsProvider

    private lateinit var activity: Activity

    fun configure(activity: Activity) {
        this.activity = activity
    }
    override val hasToken: Boolean
        get() {
            // False both when no provider has been stored yet and when the stored provider has no
            // token.
            return entitlementsProvider.get()?.token != null
    }

    override fun token(reason: RequestReason, trigger: TokenRequestTrigger, completion: (String?) -> Unit) {
        when (reason) {

            is RequestReason.NoToken -> provideToken(
                trigger = trigger,
                completion = completion
            )

            is RequestReason.NoAccess -> checkAccess(completion)

            is RequestReason.NoEntitlements -> completion(null)
        }
    }

    private fun provideToken(
        trigger: TokenRequestTrigger,
        completion: (String?) -> Unit
    ) {
        if (hasToken) {

            val token = entitlementsProvider.get()?.token

            completion(token)

        } else {
            // Only book downloads and rating posts ask the user to sign in; the ratings feed goes
            // on without a token (its summaries are public), and the other triggers are ignored
            when (trigger) {
                EDITION_DOWNLOAD -> Unit
                RECOMMENDATIONS -> Unit
                READING_LIST_SYNC -> Unit
                READING_POSITION_OPERATION -> Unit
                PLAYLISTS -> Unit
                USER_RATINGS_POST ->  {
                    // The completion is passed on to SignInPresenter instead of being called here.
                    SignInPresenter.presentSignInView(activity,completion)
                }
                USER_RATINGS_GET -> completion(null)
                READ_BOOKS_LIST_SYNC -> Unit
                PROTECTED_AUDIO -> Unit
                BOOK_DOWNLOAD -> {
                    SignInPresenter.presentSignInView(activity,completion)
                }
            }
        }
    }

    // Logged-out users get null at once; for logged-in users the token is returned only after an
    // entitlements refresh that ignores expiry ends, in success or failure.
    private fun checkAccess(completion: (String?) -> Unit) {
        entitlementsProvider.get { entitlementsProvider: EntitlementsWorkerEntitlementsProvider ->
            if (!entitlementsProvider.isLoggedIn) {
                completion(null)
            } else {
                val listener: AccessUpdateProvider.Listener =
                    object : AccessUpdateProvider.Listener {
                        override fun accessUpdateProviderDidUpdateAccessInformation(
                            accessUpdateProvider: AccessUpdateProvider,
                        ) {
                            // Each callback unregisters the listener first, so later access
                            // updates never call this completion a second time.
                            accessUpdateProvider.removeAccessUpdateListener(this)
                            val token: String? = entitlementsProvider.token
                            completion(token)
                        }

                        override fun accessInformationUpdateDidFailWithError(
                            accessUpdateProvider: AccessUpdateProvider,
                            e: Throwable,
                            failureReason: FailureReason,
                        ) {
                            accessUpdateProvider.removeAccessUpdateListener(this)
                            // A failed refresh yields null rather than the old token.
                            completion(null)
                        }
                    }
                // The listener is attached before the refresh starts, so an update that arrives at
                // once is not missed.
                entitlementsProvider.addAccessUpdateListener(listener)
                entitlementsProvider.refreshEntitlementsIgnoringExpiry()
            }
        }
    }

}
