package fi.belraren.kirjat.entitlements

import fi.selbenix.common.Log
import java.util.Date

data class EntitlementsWorkerResponse(
    val expiryDate: Date?,
    val refreshedToken: String?,
) {

    companion object {
        /**
         * Logs any parse failure and returns null, so callers treat bad bodies or bad cache
         * contents as absent.
         */
        fun response(data: String): EntitlementsWorkerResponse? {
            return try {
                entitlementsWorkerResponse(data)
            } catch (e: Exception) {
                Log.error(e)
                null
            }
        }
    }
}
