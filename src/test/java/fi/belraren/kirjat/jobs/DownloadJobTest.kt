/*
 * Signs in through Settings with the server account. On an audiobook's details it starts and
 * cancels a download with two taps on the download button and checks that the label returns to its
 * unselected text and stays there. On an e-book's details it downloads until the selected label
 * shows, then uses the book actions menu to mark the book read, mark it unread and delete the
 * download. Each check looks the label and menu rows up afresh instead of holding on to a view.
 */
package fi.belraren.kirjat.jobs

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.assertShows
import fi.belraren.kirjat.AppTestHost.click
import fi.belraren.kirjat.AppTestHost.clickable
import fi.belraren.kirjat.AppTestHost.openDetails
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Job 13: the details' download button downloads an e-book, and a second tap while an audiobook
 * downloads cancels it; signed in, the book actions menu marks the book read and unread, and it
 * deletes the e-book's download.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    /**
     * single() fails both when the id is missing and when it appears twice, so each lookup also
     * checks that exactly one such view is shown.
     */
    private fun view(root: View, id: Int) = AppTestHost.views(root).single { it.id == id }

    /** The book actions menu's rows, by title. */
    private fun menuRows(): Map<String, View> =
        AppTestHost.views(ShadowDialog.getLatestDialog().window!!.decorView)
            .filter { it.id == R.id.booklibraryui_book_actions_menu_item_title }
            .associate { (it as TextView).text.toString() to clickable(it) }

    @Test
    fun downloadCancelDeleteAndMarkRead() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        // Re-reads the download label from the current tree on each call, so the assertions see
        // the state after each tap.
        fun label() = (view(root, R.id.booklibraryuiDetailSecondaryDownloadButtonLabel) as TextView).text.toString()
        AppTestHost.waitForContent()
        // The read-books list is the account's: sign in first (Settings).
        root.findViewById<View>(R.id.booklibraryuiSettingsButton).performClick()
        assertShows(root, "Sign in")
        click(root, "Sign in")
        val signIn = ShadowDialog.getLatestDialog() as AlertDialog
        signIn.findViewById<EditText>(fi.belraren.kirjat.R.id.signInEmail).setText(ServerAccount.USERNAME)
        signIn.findViewById<EditText>(fi.belraren.kirjat.R.id.signInPassword).setText(ServerAccount.PASSWORD)
        signIn.findViewById<View>(fi.belraren.kirjat.R.id.signInButton).performClick()
        assertTrue(waitUntil { !signIn.isShowing })
        // Back leaves Settings, so the Featured tab is in front when openDetails scrolls for a
        // title.
        activity.onBackPressed()

        // An audiobook's download, cancelled by the second tap.
        openDetails(activity, "Voices of the Town", "A free audiobook in two short tracks.")
        assertEquals(activity.getString(R.string.booklibraryui_detail_secondary_download_unselected), label())
        view(root, R.id.booklibraryuiDetailSecondaryDownloadButton).performClick()
        assertEquals(activity.getString(R.string.booklibraryui_detail_secondary_cancel_download), label())
        view(root, R.id.booklibraryuiDetailSecondaryDownloadButton).performClick()
        assertEquals(activity.getString(R.string.booklibraryui_detail_secondary_download_unselected), label())
        // Two seconds of idling let any download the cancel missed go on; the label must still
        // read unselected afterwards.
        waitUntil(2_000) { false }
        assertEquals(activity.getString(R.string.booklibraryui_detail_secondary_download_unselected), label())

        // An e-book's download.
        activity.onBackPressed()
        openDetails(activity, "The Lighthouse Keeper", "A short free e-book about a keeper and a storm.")
        view(root, R.id.booklibraryuiDetailSecondaryDownloadButton).performClick()
        val downloaded = activity.getString(R.string.booklibraryui_detail_secondary_download_selected)
        // This wait is 30 seconds, twice the default, and a failure reports the label the download
        // stopped at.
        val done = waitUntil(30_000) { label() == downloaded }
        assertTrue("download ended at ${label()}", done)

        // The book actions: mark read, then unread; delete the e-book's download.
        val actions = view(root, R.id.booklibraryui_action_bar_right_button)
        val markRead = activity.getString(R.string.booklibraryui_book_actions_mark_as_read)
        val markUnread = activity.getString(R.string.booklibraryui_book_actions_mark_as_unread)
        val deleteEpub = activity.getString(R.string.booklibraryui_book_actions_delete_epub)
        actions.performClick()
        assertTrue(waitUntil { menuRows().keys.containsAll(listOf(deleteEpub, markRead)) })
        // Each tap is followed by a wait for the opposite row, since the menu must show the new
        // read state before the next tap.
        menuRows().getValue(markRead).performClick()
        assertTrue(waitUntil { markUnread in menuRows() })
        menuRows().getValue(markUnread).performClick()
        assertTrue(waitUntil { markRead in menuRows() })
        menuRows().getValue(deleteEpub).performClick()
        assertTrue(waitUntil { label() == activity.getString(R.string.booklibraryui_detail_secondary_download_unselected) })
        // After the delete the label is back to unselected, and the menu no longer offers deleting
        // the e-book.
        assertFalse(deleteEpub in menuRows())
    }
}
