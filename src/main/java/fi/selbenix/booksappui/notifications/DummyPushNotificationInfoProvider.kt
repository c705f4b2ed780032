/*
 * Reports no user and notifications as always off; the setter discards writes, so the flow, built
 * once from the getter, stays false.
 */
package fi.selbenix.booksappui.notifications

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DummyPushNotificationInfoProvider : PushNotificationInfoProvider {
    override val userId: String? = null

    override var notificationsEnabled: Boolean
        get() = false
        set(value) {}

    override val notificationsEnabledFlow: StateFlow<Boolean> =
        MutableStateFlow(notificationsEnabled).asStateFlow()
}
