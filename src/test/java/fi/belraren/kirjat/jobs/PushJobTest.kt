package fi.belraren.kirjat.jobs

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booksappui.BooksAppActivity
import fi.selbenix.booksappui.notifications.BooksFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/**
 * Job 27 (the library's other start, which hands in the user gateway as push info provider, with push
 * settings in the appconfig): the push token from FCM is registered with the server once the user has
 * logged in; each received push shows a notification whose tap opens its own target, an item's detail
 * view or an address.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = EntitlementsStartApplication::class)
class PushJobTest {
    companion object {
        private lateinit var baseUrl: String

        @BeforeClass
        @JvmStatic
        fun server() {
            val server = AppTestHost.startServer()
            server.servesPushConfiguration = true
            baseUrl = server.baseUrl
        }
    }

    @Test
    fun tokenRegisteredAndPushOpensDetailView() {
        val service = Robolectric.setupService(BooksFirebaseMessagingService::class.java)
        service.onNewToken("device-token-1")
        val main = AppTestHost.launchMainActivity()
        AppTestHost.waitForContent()

        EntitlementsStartApplication.logIn(main.get(), baseUrl)
        assertTrue(waitUntil {
            val registrations = URL("$baseUrl/push/registrations").readText()
            registrations.contains("device-token-1") && registrations.contains(EntitlementsStartApplication.EMAIL)
        })

        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(
            "title" to "New book",
            "body" to "The Lighthouse Keeper is out.",
            "publisher_item_id" to "a1000000-0000-4000-8000-000000000001",
        )).build())
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(
            "title" to "Reading week",
            "body" to "Events near you.",
            "external_browser_url" to "https://example.com/reading-week",
        )).build())
        val application = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        val taps = notifications.associate { it.extras.getString(Notification.EXTRA_TITLE) to shadowOf(it.contentIntent).savedIntent }
        assertEquals("https://example.com/reading-week", taps.getValue("Reading week").getStringExtra("external_browser_url"))

        // The item's tap: the pending intent starts the main activity anew (clear top) with the item's id only.
        val tap = taps.getValue("New book")
        assertEquals(BooksAppActivity::class.java.name, tap.component?.className)
        assertEquals(null, tap.getStringExtra("external_browser_url"))
        main.pause().stop().destroy()
        val opened = Robolectric.buildActivity(BooksAppActivity::class.java, tap).setup().get()
        assertTrue(waitUntil { AppTestHost.texts(opened.window.decorView).contains("A short free e-book about a keeper and a storm.") })
    }
}
