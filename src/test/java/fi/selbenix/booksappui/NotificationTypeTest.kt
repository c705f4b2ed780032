/*
 * Robolectric test that posts push notifications through NotificationAlertPresenter. For each one
 * it reads back, from the shadow NotificationManager, the target that determineNotificationType
 * derives from the notification's content intent. tapTarget finds the notification by its title,
 * so each call uses a distinct title.
 */
package fi.selbenix.booksappui

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import fi.selbenix.common.Guid
import fi.selbenix.common.notifications.NotificationAlertPresenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** What a push notification's tap opens: the item's details before a URL, a URL, else the front page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationTypeTest {
    private fun tapTarget(data: Map<String, String>): Notification? {
        val context = RuntimeEnvironment.getApplication()
        NotificationAlertPresenter(context).handleNotification(data, R.string.books_notification_channel_id, R.drawable.close_button, BooksAppActivity::class.java, 1)
        // single fails the test if no notification, or more than one, carries the given title.
        val notification = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .single { it.extras.getString(android.app.Notification.EXTRA_TITLE) == data["title"] }
        // Read before the next post, which reuses the same request code; then gone, as after a tap.
        return determineNotificationType(shadowOf(notification.contentIntent).savedIntent).also { notification.contentIntent.cancel() }
    }

    @Test
    fun itemBeforeUrlBeforeFrontPage() {
        val guid = "a1000000-0000-4000-8000-000000000001"
        val url = "https://example.com/news"
        // With both an item id and a URL in the data, the item's details view wins.
        assertEquals(Notification.DetailView(Guid.newGuid(guid)!!), tapTarget(mapOf("title" to "A", "publisher_item_id" to guid, "external_browser_url" to url)))
        assertEquals(Notification.Url(url), tapTarget(mapOf("title" to "B", "external_browser_url" to url)))
        // With neither key present, the tap opens the front page.
        assertEquals(Notification.FrontPage, tapTarget(mapOf("title" to "C")))
    }
}
