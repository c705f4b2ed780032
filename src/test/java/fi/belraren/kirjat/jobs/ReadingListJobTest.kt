/*
 * Signs in through Settings, then adds a subscriber book to the account's library list from its
 * details and removes it again, checking the button label, the Library tab and the server's list
 * at each step. Adding takes effect on the click; removing goes through a confirmation dialog. A
 * last part opens another item, opens a screen on top of its details, comes back and adds from the
 * details shown then. Local helpers switch tabs and read the library button's label from the
 * current window.
 */
package fi.belraren.kirjat.jobs

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.scrollTo
import fi.belraren.kirjat.AppTestHost.click
import fi.belraren.kirjat.AppTestHost.assertShows
import fi.belraren.kirjat.AppTestHost.texts
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Job 14: signed in, the details' library button adds the item to the account's library list at
 * once, and removes it after the confirmation; the Library tab and the server show it, then no
 * longer do.
 */
@RunWith(RobolectricTestRunner::class)
class ReadingListJobTest {
    companion object {
        /**
         * Id expected in the server's reading list once the book is added.
         */
        private const val BOOK = "a1000000-0000-4000-8000-000000000003"

        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    private fun view(root: View, id: Int) = AppTestHost.views(root).single { it.id == id }

    @Test
    fun addToAndRemoveFromTheLibrary() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()
        val tabBar = AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
        // Local helper: clicks a bottom-bar item by its menu id on the bar found above.
        fun tab(id: Int) = tabBar.findViewById<View>(id).performClick()
        // Reads the library button's label each time it is called, so it follows the details view
        // currently shown.
        fun label() = (view(root, R.id.booklibraryuiDetailSecondaryReadingListButtonLabel) as TextView).text.toString()
        // The label texts for an item not in the list and for one in it; the test compares against
        // both.
        val add = activity.getString(R.string.booklibraryui_detail_secondary_reading_list_unselected)
        val added = activity.getString(R.string.booklibraryui_detail_secondary_reading_list_selected)

        // The library list is the account's: sign in first (Settings).
        root.findViewById<View>(R.id.booklibraryuiSettingsButton).performClick()
        assertShows(root, "Sign in")
        click(root, "Sign in")
        val signIn = ShadowDialog.getLatestDialog() as AlertDialog
        signIn.findViewById<EditText>(fi.belraren.kirjat.R.id.signInEmail).setText(ServerAccount.USERNAME)
        signIn.findViewById<EditText>(fi.belraren.kirjat.R.id.signInPassword).setText(ServerAccount.PASSWORD)
        signIn.findViewById<View>(fi.belraren.kirjat.R.id.signInButton).performClick()
        assertTrue(waitUntil { !signIn.isShowing })
        activity.onBackPressed()
        // The book may be below the first screen, so the list is scrolled until its title is
        // shown.
        scrollTo(root, "Slow Money")
        click(root, "Slow Money")
        assertShows(root, "An e-book and audiobook for subscribers only.", add)

        // Adding is immediate.
        view(root, R.id.booklibraryuiDetailSecondaryReadingListButton).performClick()
        assertShows(root, added)
        // The server is updated asynchronously, so its reading list is polled.
        assertTrue(waitUntil { BOOK in ServerAccount.get("/readinglist") })
        tab(R.id.booklibraryui_navigation_library)
        assertShows(root, "Slow Money")

        // Removing asks first.
        tab(R.id.booklibraryui_navigation_featured)
        // Switching back to Featured shows the book's details again; the label is polled until it
        // reads as added.
        assertTrue(waitUntil { label() == added })
        view(root, R.id.booklibraryuiDetailSecondaryReadingListButton).performClick()
        // This confirmation is the AppCompat AlertDialog, unlike the platform dialog used for
        // sign-in; the cast fails if the type differs.
        val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The label stays as added until the removal is confirmed.
        assertEquals(added, label())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil { label() == add })
        tab(R.id.booklibraryui_navigation_library)
        // Seeing Edit shows the Library tab has drawn, so the missing title means the item is gone
        // and not that the screen is still loading.
        assertTrue(waitUntil { "Slow Money" !in texts(root) && "Edit" in texts(root) })
        assertTrue(waitUntil { BOOK !in ServerAccount.get("/readinglist") })

        // Back from a screen opened on top, the details' new view adds to the library too.
        tab(R.id.booklibraryui_navigation_featured)
        // Back leaves the details for the front page.
        activity.onBackPressed()
        scrollTo(root, "Voices of the Town")
        click(root, "Voices of the Town")
        // The part's title as formatted by the app's string with track number 1 and the name Part
        // 1.
        val part1 = activity.getString(R.string.booklibraryui_detail_song_item_title, 1, "Part 1")
        assertShows(root, part1)
        click(root, part1)
        // The part's title leaving the window shows the screen on top has opened.
        assertTrue(waitUntil { part1 !in texts(root) })
        activity.onBackPressed()
        // Back on the details, the button must read as not added, and its click below must add as
        // before.
        assertShows(root, part1, add)
        view(root, R.id.booklibraryuiDetailSecondaryReadingListButton).performClick()
        assertShows(root, added)
    }
}
