/*
 * Checks the repeat rule of an always-nag alert. The test writes a last-shown time into the named
 * preferences file, under a key made from the alert's identifier. AlertPresenter then either skips
 * the alert and runs the completion at once, or shows a dialog and leaves the completion pending.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import android.app.Application
import android.content.Context
import fi.selbenix.common.appconfig.AlertDescription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlertPresenterTest {
    @Test
    fun alwaysNagShowsAgainOnlyAfterFiveMinutes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val alert = AlertDescription("Please update", listOf(AlertDescription.Button("OK")), "update-2", nagType = AlertDescription.NagType.ALWAYS)
        val prefs = activity.getSharedPreferences("alerts", Context.MODE_PRIVATE)
        var completed = 0

        // One minute ago is inside the five-minute window. So no dialog appears, and the
        // completion runs once.
        prefs.edit().putLong("lastshown update-2", System.currentTimeMillis() - 60_000).commit()
        AlertPresenter.presentAlert(activity, "alerts", alert) { completed++ }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(1, completed)

        // Six minutes ago is past the window. The dialog shows and the completion waits for a
        // button, so the count stays at 1.
        prefs.edit().putLong("lastshown update-2", System.currentTimeMillis() - 6 * 60_000).commit()
        AlertPresenter.presentAlert(activity, "alerts", alert) { completed++ }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertEquals(1, completed)
    }
}
