/*
 * Lists the ways a download-info fetch or access check can fail, and translates a token-request
 * reason into the failure reported when no usable token is obtained.
 */
package fi.selbenix.booklibraryui.entitlements

import fi.selbenix.common.shared.TokenProvider.RequestReason

sealed class FailureReason {
    object NotFound : FailureReason()
    object NoEntitlements : FailureReason()
    object NoAccess : FailureReason()
    object Network : FailureReason()
    object BookDownloadFailed : FailureReason()
    data class MissingMetadata(val message: String) : FailureReason()
    object Other : FailureReason()

    companion object {
        /**
         * NoToken also maps to NoAccess, so only a NoEntitlements reason yields NoEntitlements.
         */
        fun fromRequestReason(requestReason: RequestReason): FailureReason {
            return when (requestReason) {
                is RequestReason.NoToken -> NoAccess
                is RequestReason.NoEntitlements -> NoEntitlements
                is RequestReason.NoAccess -> NoAccess
            }
        }
    }
}
