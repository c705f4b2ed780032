package fi.selbenix.booksappui.notifications

import com.google.gson.annotations.SerializedName

/**
 * [RegistrationRequestBody] is used as the body in API registration request.
 */
internal data class RegistrationRequestBody(
    @SerializedName("firebase_registration_id")
    val registrationId: String,
    @SerializedName("app_id")
    val appIdentifier: String,
    @SerializedName("firebase_sender_id")
    val senderId: String,
    @SerializedName("user_agent")
    val userAgent: String,
    @SerializedName("app_install_id")
    val appInstallIdentifier: String,
    @SerializedName("version")
    val appVersion: String,
    @SerializedName("notifications_enabled")
    val notificationsEnabled: Boolean,
    @SerializedName("external_user_id")
    val externalUserId: String,
    @SerializedName("topics")
    val topics: List<String>
)
