/*
 * Checks rating from a book's details: the rate button is first tried while signed out, then the
 * user signs in through the Settings dialog, reopens the same book and submits four stars. The
 * result is checked on the server's per-user ratings, on the button's texts and in the review
 * count. Dialogs are taken from ShadowDialog's latest dialog, so each lookup has to come right
 * after the click that opens that dialog.
 */
package fi.belraren.kirjat.jobs

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.click
import fi.belraren.kirjat.AppTestHost.assertShows
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Job 15: Rate on a book's details asks a signed-out user to sign in; once signed in (Settings, the
 * server's account), the rating chosen in the dialog reaches the server, shows on the button, and
 * the ratings summary counts it.
 */
@RunWith(RobolectricTestRunner::class)
class RateJobTest {
    companion object {
        /**
         * Key expected for the rated book in the server's per-user ratings JSON.
         */
        private const val BOOK = "a1000000-0000-4000-8000-000000000001"

        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    /**
     * single() fails the test if the id is missing or occurs more than once in the window.
     */
    private fun view(root: View, id: Int) = AppTestHost.views(root).single { it.id == id }

    @Test
    fun rateSendsTheRatingAndShowsIt() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()
        assertShows(root, "The Lighthouse Keeper")
        click(root, "The Lighthouse Keeper")
        // The second text is the button's unselected label, so no rating is set yet.
        assertShows(root, "A short free e-book about a keeper and a storm.", activity.getString(R.string.booklibraryui_detail_secondary_rate_unselected))

        // Signed out: no dialog, a note to sign in.
        view(root, R.id.booklibraryuiDetailSecondaryRateButton).performClick()
        // Signed out, the latest toast must carry the app's own not-logged-in string.
        assertEquals(activity.getString(R.string.booklibraryui_detail_rate_not_logged_in), ShadowToast.getTextOfLatestToast())

        // Back leaves the details for the front page, from which Settings is reached.
        activity.onBackPressed()
        assertShows(root, "Book of the week")
        root.findViewById<View>(R.id.booklibraryuiSettingsButton).performClick()
        assertShows(root, "Sign in")
        click(root, "Sign in")
        val signIn = ShadowDialog.getLatestDialog() as AlertDialog
        // The sign-in dialog's fields come from the app module's R, not the library's.
        signIn.findViewById<EditText>(fi.belraren.kirjat.R.id.signInEmail).setText(ServerAccount.USERNAME)
        signIn.findViewById<EditText>(fi.belraren.kirjat.R.id.signInPassword).setText(ServerAccount.PASSWORD)
        signIn.findViewById<View>(fi.belraren.kirjat.R.id.signInButton).performClick()
        // Sign-in runs asynchronously; the dialog closing is taken as its end.
        assertTrue(waitUntil { !signIn.isShowing })
        activity.onBackPressed()
        assertShows(root, "Book of the week")
        // The details are opened again after signing in, and the rate button is clicked on this
        // new view.
        click(root, "The Lighthouse Keeper")
        assertShows(root, "A short free e-book about a keeper and a storm.")

        view(root, R.id.booklibraryuiDetailSecondaryRateButton).performClick()
        val rate = ShadowDialog.getLatestDialog() as AlertDialog
        rate.findViewById<RatingBar>(R.id.booklibraryuiRateBookRating).rating = 4f
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil { !rate.isShowing })

        // Matches the raw JSON text with the book id as key and 4 as value, so the response's
        // spacing matters.
        assertTrue(ServerAccount.get("/ratings/by-user").contains("\"$BOOK\":4"))
        // Expects the button text formatted with 4, the selected label, and the review count
        // plural for one review.
        assertShows(
            root,
            activity.getString(R.string.booklibraryui_detail_secondary_rate_button_rating, 4),
            activity.getString(R.string.booklibraryui_detail_secondary_rate_selected),
            activity.resources.getQuantityString(R.plurals.booklibraryui_detail_review_count, 1, 1),
        )
    }
}
