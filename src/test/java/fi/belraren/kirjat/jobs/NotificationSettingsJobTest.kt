/*
 * Drives a fresh start of the app against the test server, through the appconfig's notification
 * prompt and the Settings screen's notification topic, and then checks the server's registration
 * list over HTTP. The server is started once for the class, before any activity exists, so the
 * appconfig the app fetches at launch already carries the push settings. The test then walks a
 * fixed order: token, launch, prompt, permission result, settings, switch. Each later step waits
 * on a state that the earlier one produces, such as the saved prompt flag, the shown texts or the
 * switch's view.
 */
package fi.belraren.kirjat.jobs

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booksappui.BooksAppProvider
import fi.selbenix.booksappui.R
import fi.selbenix.booksappui.notifications.BooksFirebaseMessagingService
import fi.selbenix.booksappui.notifications.PushNotificationInfoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/**
 * Job 26 (this app's start, with push settings in the appconfig): the permission prompt from the
 * appconfig shows once and leads to the system request; Settings → Notifications shows the topic and
 * its switch. The start hands in no push info provider, so the dummy one keeps notifications off and
 * no registration reaches the server (job 27's first half for this start).
 */
@RunWith(RobolectricTestRunner::class)
class NotificationSettingsJobTest {
    companion object {
        private lateinit var baseUrl: String

        @BeforeClass
        @JvmStatic
        fun server() {
            val server = AppTestHost.startServer()
            // Must be set before the app is launched, because the prompt and the Notifications
            // entry only come from the appconfig that the app fetches at start.
            server.servesPushConfiguration = true
            // Kept so that the end of the test can read the server's registration list directly,
            // bypassing the app.
            baseUrl = server.baseUrl
        }
    }

    @Test
    fun permissionPromptAndNotificationSettings() {
        val application = RuntimeEnvironment.getApplication()
        // The token is handed to the messaging service before the app starts, so a token change is
        // already pending when the main activity comes up.
        Robolectric.setupService(BooksFirebaseMessagingService::class.java).onNewToken("device-token-1")
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()

        // Looks through every dialog shown so far for one that is still showing and carries the
        // prompt's title; it returns null until then, so the wait below simply polls it.
        fun prompt() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .firstOrNull { it.isShowing && AppTestHost.texts(it.window!!.decorView).contains("Allow notifications?") }
        assertTrue(waitUntil { prompt() != null })
        val alert = prompt()!!
        assertTrue(AppTestHost.texts(alert.window!!.decorView).contains("Hear when new books and episodes come out."))
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waiting on the saved flag, not on the dialog closing, ensures the shown-once record is
        // written before the permission request is read.
        assertTrue(waitUntil { application.getSharedPreferences("books_push_prefs", Context.MODE_PRIVATE).getBoolean("appconfig_notification_alert_shown", false) })
        // Robolectric only records the request and gives no answer, so the test grants the
        // permission itself and feeds the result back to the activity as the system would.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        root.findViewById<View>(fi.selbenix.booklibraryui.R.id.booklibraryuiSettingsButton).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Notifications") })
        // Matches the exact text "Notifications" only, so a longer text that merely contains the
        // word is not picked; the match goes through AppTestHost.clickable before the click.
        AppTestHost.views(root).first { (it as? TextView)?.text?.toString() == "Notifications" }
            .let(AppTestHost::clickable)
            .performClick()
        assertTrue(waitUntil {
            AppTestHost.texts(root).containsAll(listOf("New titles", "A notification when a new book or episode comes out."))
        })
        val switch = root.findViewById<CompoundButton>(R.id.notification_settings_topic_enabled)
        // With the permission granted just before, the topic switch is usable and the
        // disabled-notifications notice stays hidden.
        assertTrue(switch.isEnabled)
        assertEquals(View.GONE, root.findViewById<View>(R.id.notification_settings_notifications_disabled).visibility)
        switch.performClick()
        // Even after the switch is toggled, the provider that the app holds still reports
        // notifications as off.
        val infoProvider = BooksAppProvider.pushNotificationInfoProvider.get() as PushNotificationInfoProvider
        assertFalse(infoProvider.notificationsEnabled)

        // Token, permission and switch changes each asked for a registration; the dummy provider has no user.
        assertFalse(waitUntil(2_000) { !URL("$baseUrl/push/registrations").readText().contains("\"registrations\":[]") })
    }
}
