package fi.belraren.kirjat.entitlements

import fi.belraren.kirjat.days
import java.util.Date

/**
 * A data class for handling expiring entitlements.
 */
data class ExpiringEntitlements(
    val expiryDate: Date
) {
    /**
     * Is the entitlement token expired?
     */
    val hasExpired: Boolean
        get() = expiryDate.before(Date())

    companion object {
        fun fromResponse(response: EntitlementsWorkerResponse): ExpiringEntitlements {
            val expires = response.expiryDate ?: Date(Date().time + 1L.days())

            return ExpiringEntitlements(expires)
        }
    }
}
