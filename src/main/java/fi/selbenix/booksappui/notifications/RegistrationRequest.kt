package fi.selbenix.booksappui.notifications

import com.google.gson.annotations.SerializedName
import java.net.URL

/**
 * [RegistrationRequest] holds the registration URL together with the request body sent to it.
 */
internal data class RegistrationRequest(
    @SerializedName("registration_url")
    val registrationUrl: URL,
    @SerializedName("body")
    val body: RegistrationRequestBody
)
