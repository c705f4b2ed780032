package fi.belraren.kirjat.entitlements

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Parses a response received from the entitlements worker as JSON.
 */
internal fun entitlementsWorkerResponse(data: String): EntitlementsWorkerResponse {
    val json = JSONObject(data)
    val jwt = json.optString("jwt")
    val dateStr = json.optString("expires")

    return EntitlementsWorkerResponse(parseOptionalDate(dateStr), jwt)
}

private fun parseOptionalDate(dateString: String): Date? {
    if (dateString?.isEmpty() ?: true) {
        return null
    }

    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
    formatter.timeZone = TimeZone.getTimeZone("GMT")

    return formatter.parse(dateString)
}
