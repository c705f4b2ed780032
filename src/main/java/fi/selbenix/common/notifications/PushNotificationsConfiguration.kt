package fi.selbenix.common.notifications

import fi.selbenix.common.UrlSerializer
import java.net.URL
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The appconfig's push notification settings: where devices register, under which app id, and the
 * topics a user can follow.
 */
@Serializable
data class PushNotificationsConfiguration(
    @SerialName("registration_url")
    @Serializable(with = UrlSerializer::class)
    val registrationUrl: URL,
    @SerialName("app_id") val appId: String,
    @SerialName("topics") val topics: List<Topic> = emptyList(),
    @SerialName("permission_request") val permissionRequest: PushNotificationsPermissionRequest? = null,
    @SerialName("topics_title") val topicsTitle: String? = null,
    @SerialName("topics_description") val topicsDescription: String? = null,
) {
    @Serializable
    data class Topic(
        @SerialName("id") val id: String,
        @SerialName("auto_enable") val autoEnable: Boolean = false,
    )
}
