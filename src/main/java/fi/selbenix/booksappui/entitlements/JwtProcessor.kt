/*
 * Reads the payload of a JWT by decoding the second dot-separated part as URL-safe Base64 and
 * parsing it as JSON into AlkoJwtData. Null input, fewer than two parts, or a payload that is not
 * valid JSON all yield null.
 */
package fi.selbenix.booksappui.entitlements

import android.util.Base64
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONObject

object JwtProcessor {
    fun parseJwtData(jwt: String?): AlkoJwtData? {
        jwt ?: return null

        val components = jwt.split(".")
        if (components.size < 2) {
            Log.warn { "Invalid JWT, components: ${components.size}" }
            return null
        }

        val payloadData = Base64.decode(components[1], Base64.URL_SAFE)
        val payloadString = payloadData.toString(Charsets.UTF_8)
        return try {
            val values = JSONObject(payloadString)
            AlkoJwtData(
                sub = values.optString("sub").ifNotNullOrBlank(),
                offlineGracePeriodEndDate = values.optLong("ogp", 0).takeIf { it > 0 }
                    .let { seconds ->
                        seconds
                            ?.let { TimeUnit.SECONDS.toMillis(it) }
                            ?.let(::Date)
                    }
            )
        } catch (exception: Exception) {
            Log.warn(exception)
            null
        }
    }
}
