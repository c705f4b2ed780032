/*
 * Turns the entitlements worker's JSON into an optional expiry date and a token; response() logs
 * any parse failure and returns null instead of throwing.
 */
package fi.belraren.kirjat.entitlements

import fi.selbenix.common.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

data class EntitlementsWorkerResponse(
    val expiryDate: Date?,
    val refreshedToken: String?,
) {

    companion object {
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

/**
 * Parses a response received from the entitlements worker as JSON.
 */
internal fun entitlementsWorkerResponse(data: String): EntitlementsWorkerResponse {
    val json = JSONObject(data)
    // optString returns an empty string for a missing key, so refreshedToken is never null from
    // here.
    val jwt = json.optString("jwt")
    val dateStr = json.optString("expires")

    return EntitlementsWorkerResponse(parseOptionalDate(dateStr), jwt)
}

private fun parseOptionalDate(dateString: String): Date? {
    if (dateString?.isEmpty() ?: true) {
        return null
    }

    // Only timestamps with milliseconds and a literal Z match; any other form throws
    // ParseException, which response() catches and logs.
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
    // The Z is matched literally rather than read as a zone, so GMT must be set for the value to
    // be read as UTC.
    formatter.timeZone = TimeZone.getTimeZone("GMT")

    return formatter.parse(dateString)
}
