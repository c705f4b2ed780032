/*
 * Holds the current push configuration and passes each new one to the registration and
 * permission-alert components, then refreshes registration.
 */
package fi.selbenix.booksappui.notifications

import fi.selbenix.common.Log
import fi.selbenix.common.notifications.PushNotificationsConfiguration

public class PushNotifications internal constructor(
    private var pushNotificationConfig: PushNotificationsConfiguration,
    public val registration: NotificationRegistration,
    public val processor: NotificationProcessor,
    public val permissionAlert: NotificationPermissionAlert,
) {
    public fun updateConfig(pushNotificationConfig: PushNotificationsConfiguration) {
        // An equal configuration returns early, so neither component changes and no
        // re-registration happens.
        if (pushNotificationConfig == this.pushNotificationConfig) {
            Log.debug { "Configuration has not changed." }
            return
        }
        this.pushNotificationConfig = pushNotificationConfig
        registration.config = pushNotificationConfig
        permissionAlert.config = pushNotificationConfig
        // Runs after both assignments so the refresh uses the new configuration.
        registration.updateRegistration()
    }
}
