/*
 * Serves a booksConfig alert with nag type once and two buttons, and waits until it shows after
 * READY content. It checks the title and item labels, taps the first item and expects a VIEW
 * intent for its action URL. It then cycles the activity from pause back to resume and checks that
 * no new alert dialog took the first one's place.
 */
package fi.belraren.kirjat.jobs

import android.app.AlertDialog
import android.content.Intent
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Job 3: the appconfig's alert shows its title and buttons once ready; a "once" alert is not shown again. */
@RunWith(RobolectricTestRunner::class)
class AppconfigAlertJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            JobData.startServer(booksConfig = mapOf("alert" to """{"title": "A new version is out", "identifier": "update-1",
                "nag_type": "once", "buttons": [{"title": "Update", "actionURL": "https://example.com/update"}, {"title": "Later"}]}"""))
        }
    }

    @Test
    fun onceAlertShowsItsButtonsOnce() {
        val controller = AppTestHost.launchMainActivity()
        val activity = controller.get()
        AppTestHost.waitForContent()
        assertTrue(waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("A new version is out", shadowOf(dialog).title.toString())
        assertEquals(listOf("Update", "Later"), shadowOf(dialog).items.map { it.toString() })

        // The buttons show as list items, so item 0 is Update; it carries the actionURL, so the
        // started activity is expected to view that address.
        shadowOf(dialog).clickOnItem(0)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/update", opened.dataString)

        // Back in front, the content is still ready: a "once" alert stays away.
        controller.pause().stop().restart().start().resume()
        // A condition that never holds turns waitUntil into one second of main-looper idling,
        // which gives any new alert time to be created.
        waitUntil(1_000) { false }
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)
    }
}
