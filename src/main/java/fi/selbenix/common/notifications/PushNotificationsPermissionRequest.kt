package fi.selbenix.common.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The text of the alert that asks the user to allow notifications.
 */
@Serializable
data class PushNotificationsPermissionRequest(
    @SerialName("title") val title: String,
    @SerialName("message") val message: String,
)
