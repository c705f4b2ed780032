/*
 * Starts the server with a booksConfig remote_reporting entry that disables events whose message
 * starts with Network. It checks that analytics events the app sends can be read back from the
 * server's /analytics/events: one on first launch, and one carrying the category when a category
 * page opens. It also checks that the reporting config the app loaded holds that single entry and
 * applies its prefix rule.
 */
package fi.belraren.kirjat.jobs

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import contentserver.ContentServer
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import fi.selbenix.booksappui.CrashReportingUtils
import fi.selbenix.common.appconfig.RemoteReporting
import fi.selbenix.common.appconfig.shouldAcceptRemoteReportingEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/**
 * Job 32: the app's analytics events reach the appconfig's analytics URL on the server, and the
 * error reporting takes its filters from the appconfig's remote_reporting.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsJobTest {
    companion object {
        private lateinit var server: ContentServer

        @BeforeClass
        @JvmStatic
        fun server() {
            server = JobData.startServer(booksConfig = mapOf("remote_reporting" to
                """[{"id": "sentry", "rules": [{"action": "disable", "message_has_prefix": "Network"}]}]"""))
        }
    }

    /**
     * Reads the server's whole event log as text on each call, so the checks below match
     * substrings of the JSON instead of parsing it.
     */
    private fun events(): String = URL("${server.baseUrl}/analytics/events").readText()

    @Test
    fun eventsReachTheServerAndReportingFollowsTheAppconfig() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()
        assertTrue(waitUntil { events().contains("\"event_name\":\"First launch\"") })

        val tabBar = AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
        tabBar.findViewById<View>(R.id.booklibraryui_navigation_all_books).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Society") })
        AppTestHost.views(root).single { (it as? TextView)?.text?.toString() == "Society" }
            .let(AppTestHost::clickable)
            .performClick()
        assertTrue(waitUntil { events().contains("\"event_name\":\"Did open book category\"") })
        assertTrue(events().contains("\"BookCategory\":\"Society\""))

        val reporting: Collection<RemoteReporting> = CrashReportingUtils.remoteReportingConfig
        assertEquals(listOf("sentry"), reporting.map { it.id })
        // A message starting with Network matches the disable rule, and one that does not is
        // accepted, so the rule works by prefix and does not block everything.
        assertFalse(reporting.shouldAcceptRemoteReportingEvent("sentry", "Network down", null))
        assertTrue(reporting.shouldAcceptRemoteReportingEvent("sentry", "Parse failed", null))
    }
}
