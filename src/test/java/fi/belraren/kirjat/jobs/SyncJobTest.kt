package fi.belraren.kirjat.jobs

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 29: once signed in, the user's lists follow the server: a book added to the reading list on
 * another device shows in the Library tab, and a book added here reaches the server.
 */
@RunWith(RobolectricTestRunner::class)
class SyncJobTest {
    companion object {
        const val LIGHTHOUSE = "a1000000-0000-4000-8000-000000000001"
        const val VOICES = "a1000000-0000-4000-8000-000000000002"

        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
            // Another device of the same user puts a book on the reading list.
            ServerAccount.post("/readinglist", """{"edits":[{"contentGuid":"$VOICES","newState":"active"}]}""")
        }
    }

    @Test
    fun signedInListsFollowTheServer() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()

        assertTrue(ServerAccount.signInApp(activity))

        val tabBar = AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
        tabBar.findViewById<View>(R.id.booklibraryui_navigation_library).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Voices of the Town") })

        tabBar.findViewById<View>(R.id.booklibraryui_navigation_featured).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("The Lighthouse Keeper") })
        clickText(root, "The Lighthouse Keeper")
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Add to library") })
        root.findViewById<View>(R.id.booklibraryuiDetailSecondaryReadingListButton).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("In library") })
        assertTrue(waitUntil { ServerAccount.get("/readinglist").contains(LIGHTHOUSE) })
    }

    private fun clickText(root: View, text: String) =
        AppTestHost.views(root).first { (it as? TextView)?.text?.toString() == text }
            .let(AppTestHost::clickable)
            .performClick()
}
