/*
 * Drives the app through a whole sign-in and sign-out against the test server and checks what each
 * step leaves behind. The class-wide setup starts the server and seeds the account's reading list
 * and read-books list through ServerAccount, which signs in on its own. That gives the app's first
 * sync after sign-in data to bring down. The single test then walks the UI in a fixed order:
 * Settings, the sign-in dialog, the synced lists and preferences, the Library titles, Sign out and
 * Close. Each step waits on the state the step before it produced.
 */
package fi.belraren.kirjat.jobs

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.click
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.belraren.kirjat.R
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.common.Guid
import fi.selbenix.common.utils.AndroidVersionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * Job 23: Settings → Sign in with the account's username and password gets a token from the
 * entitlements worker; protected requests (the reading-list sync) carry it; Sign out wipes the
 * details and the user's data, and the Library no longer lists the account's items.
 */
@RunWith(RobolectricTestRunner::class)
class SignInJobTest {
    companion object {
        /**
         * Both seeded lists share this GUID. It is the only one also marked read; the second GUID
         * is only on the reading list.
         */
        private const val BOOK = "a1000000-0000-4000-8000-000000000001"

        @BeforeClass
        @JvmStatic
        fun server() {
            // The posts below go to the scheme and authority of the appconfig base URL property,
            // so the server is started before them.
            AppTestHost.startServer()
            // The account's reading list as another device of the same account left it.
            ServerAccount.post("/readinglist", """{"edits":[{"contentGuid":"$BOOK","newState":"active"},""" +
                """{"contentGuid":"a1000000-0000-4000-8000-000000000002","newState":"active"}]}""")
            ServerAccount.post("/readbooks", """{"edits":[{"contentGuid":"$BOOK","newState":"active"}]}""")
        }
    }

    @Test
    fun signInSuppliesTokenAndSignOutResetsUserData() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()
        val book = Guid.newGuid(BOOK)!!
        val readingList = Provider.readingListController.get()!!
        // The signed-out app starts without the seeded book, so the later check shows that the
        // list came from the sync.
        assertTrue(!readingList.readingListContainsGuid(book))

        root.findViewById<View>(fi.selbenix.booklibraryui.R.id.booklibraryuiSettingsButton).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Sign in") })
        click(root, "Sign in")

        // The click opens the sign-in dialog, and the latest shown dialog is taken. It is filled
        // in as ServerAccount.signInApp fills it, but reached here through the Settings row.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.signInEmail).setText(ServerAccount.USERNAME)
        dialog.findViewById<EditText>(R.id.signInPassword).setText(ServerAccount.PASSWORD)
        dialog.findViewById<View>(R.id.signInButton).performClick()
        // The dialog closing is the only direct sign that sign-in finished. The token is checked
        // only indirectly, through the sync that needs it.
        assertTrue(waitUntil { !dialog.isShowing })

        // The sign-in's token goes with the reading-list sync, which brings the account's list.
        assertTrue(waitUntil { readingList.readingListContainsGuid(book) })
        // The store's current value is taken once. The check after sign-out queries this same
        // object, so that check depends on the object following later changes.
        val readBooks = Provider.readBooksListStore.get()!!.value!!
        assertTrue(waitUntil { readBooks.isCompleted(book) })
        val preferences = AndroidVersionUtils.legacyPreferences(RuntimeEnvironment.getApplication())
        // Sign-in stores the username under this key in the legacy preferences. Sign-out must
        // clear this key and the token key.
        assertEquals(ServerAccount.USERNAME, preferences.getString("almatalentkirjatusername", null))
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Sign out") })
        val titles = listOf("The Lighthouse Keeper", "Voices of the Town")
        // single() fails the test if the screen holds no bottom bar or more than one.
        val tabBar = AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
        tabBar.findViewById<View>(fi.selbenix.booklibraryui.R.id.booklibraryui_navigation_library).performClick()
        // Both seeded titles must show, so both reading-list entries came down, not only the one
        // also marked read.
        assertTrue(waitUntil { AppTestHost.texts(root).containsAll(titles) })

        // Sign out leaves the signed-out Library behind.
        click(root, "Sign out")
        // One wait covers two conditions: the reading list is emptied, and the settings row flips
        // back to Sign in.
        assertTrue(waitUntil { !readingList.readingListContainsGuid(book) && AppTestHost.texts(root).contains("Sign in") })
        // This check does not wait: by the time the wait above passes, the read-books data must
        // already be wiped.
        assertFalse(readBooks.isCompleted(book))
        assertNull(preferences.getString("almatalentkirjattoken", null))
        assertNull(preferences.getString("almatalentkirjatusername", null))
        click(root, "Close")
        // After Close the Library tab shows again and must list neither title.
        assertTrue(waitUntil { AppTestHost.texts(root).none { it in titles } })
    }
}
