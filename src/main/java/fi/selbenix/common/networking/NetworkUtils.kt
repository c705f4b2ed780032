package fi.selbenix.common.networking

import android.util.Base64

object NetworkUtils {
    /**
     * The value of an Authorization header for HTTP Basic authentication.
     */
    fun encodeBasicAuthorization(username: String, password: String): String {
        val credentials = "$username:$password".toByteArray(Charsets.UTF_8)
        return "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP)
    }
}
