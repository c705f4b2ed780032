package fi.selbenix.booksappui.notifications

import kotlinx.coroutines.flow.StateFlow

/**
 * Provides information about if notifications are globally enabled and provides notifications enabled
 * updates as [StateFlow].
 */
public interface PushNotificationInfoProvider {
    /**
     * While null, registration and deregistration are both skipped.
     */
    public val userId: String?

    public var notificationsEnabled: Boolean
    public val notificationsEnabledFlow: StateFlow<Boolean>
}
