package fi.belraren.kirjat.jobs

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.openDetails
import fi.belraren.kirjat.AppTestHost.assertShows
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.belraren.kirjat.R
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Job 12: Listen on a free audiobook passes the opening policy and asks for one player; Read on
 * an e-book that needs an entitlement asks the user to sign in, downloads it, and the access check's
 * refusal for the signed-in account shows the entitlement alert instead of the reader.
 */
@RunWith(RobolectricTestRunner::class)
class OpenItemJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    private fun tap(activity: Activity, button: Int) =
        AppTestHost.views(activity.window.decorView).single { it.id == button }.performClick()

    @Test
    fun listenOpensThePlayerOrExplainsTheRefusal() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()
        assertShows(root, "Book of the week")

        // A free audiobook: one tap asks for one player.
        openDetails(activity, "Voices of the Town", "A free audiobook in two short tracks.")
        tap(activity, fi.selbenix.booklibraryui.R.id.bookDetailsListenButton)
        assertTrue(waitUntil(30_000) { shadowOf(activity).peekNextStartedActivity() != null })
        assertEquals(AudiobookPlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        waitUntil(3_000) { false }
        assertNull(shadowOf(activity).peekNextStartedActivity())

        // An e-book that needs an entitlement: sign-in first, then the e-book downloads and the access
        // check refuses it.
        activity.onBackPressed()
        openDetails(activity, "Slow Money", "An e-book and audiobook for subscribers only.")
        tap(activity, fi.selbenix.booklibraryui.R.id.bookDetailsReadButton)
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.signInButton) != null })
        val signIn = ShadowDialog.getLatestDialog() as AlertDialog
        signIn.findViewById<EditText>(R.id.signInEmail).setText(ServerAccount.USERNAME)
        signIn.findViewById<EditText>(R.id.signInPassword).setText(ServerAccount.PASSWORD)
        signIn.findViewById<View>(R.id.signInButton).performClick()
        val alertTitle = activity.getString(R.string.book_opening_entitlements_error_title)
        assertTrue(waitUntil(30_000) {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).title?.toString() } == alertTitle
        })
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.book_opening_entitlements_error_message), shadowOf(alert).message.toString())
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }
}
