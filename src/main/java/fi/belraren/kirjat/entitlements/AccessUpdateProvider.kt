/*
 * Lets callers subscribe to access-information updates, trigger a refresh and read a token;
 * listeners get the provider back on success, or the error and a failure reason on failure.
 */
package fi.belraren.kirjat.entitlements

import fi.selbenix.booklibraryui.entitlements.FailureReason

interface AccessUpdateProvider {
    fun addAccessUpdateListener(listener: Listener)
    fun removeAccessUpdateListener(listener: Listener)
    fun refreshEntitlementsIgnoringExpiry()
    val token: String?

    interface Listener {
        fun accessUpdateProviderDidUpdateAccessInformation(accessUpdateProvider: AccessUpdateProvider)
        fun accessInformationUpdateDidFailWithError(
            accessUpdateProvider: AccessUpdateProvider,
            e: Throwable,
            failureReason: FailureReason,
        )
    }
}
