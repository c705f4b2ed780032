/*
 * Handles Firebase Cloud Messaging callbacks: each incoming message goes to the push-notification
 * provider's processor, if both exist, and each new token goes to NotificationRegistration.
 */
package fi.selbenix.booksappui.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.booksappui.BooksAppProvider

class BooksFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        BooksAppProvider.pushNotifications.get { provider ->
            provider?.processor?.processMessage(message)
        }
    }

    override fun onNewToken(token: String) {
        NotificationRegistration.updateToken(this, token)
    }
}
