package fi.belraren.kirjat.jobs

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.texts
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job 30: a book in the user's library that the server withdraws is removed on the next sync: it
 * leaves the Library tab and its cached metadata is deleted.
 */
@RunWith(RobolectricTestRunner::class)
class RemovalJobTest {
    companion object {
        const val LIGHTHOUSE = "a1000000-0000-4000-8000-000000000001"

        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    private fun click(root: View, text: String) =
        AppTestHost.clickable(AppTestHost.views(root).last { (it as? TextView)?.text?.toString() == text }).performClick()

    /** The book's cached metadata under the app's files. */
    private fun metadataFiles(guid: String) =
        RuntimeEnvironment.getApplication().filesDir.walkTopDown().filter { it.isFile && it.name == "$guid.json" && it.parentFile!!.name.startsWith("metadata") }.toList()

    @Test
    fun withdrawnBookLeavesLibraryAndDevice() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        val tabBar = AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
        AppTestHost.waitForContent()
        assertTrue(ServerAccount.signInApp(activity))

        // The book goes to the library.
        assertTrue(waitUntil { texts(root).contains("The Lighthouse Keeper") })
        click(root, "The Lighthouse Keeper")
        assertTrue(waitUntil { texts(root).contains("Add to library") })
        click(root, "Add to library")
        assertTrue(waitUntil { texts(root).contains("In library") })
        tabBar.findViewById<View>(R.id.booklibraryui_navigation_library).performClick()
        assertTrue(waitUntil { texts(root).contains("The Lighthouse Keeper") })
        assertTrue(metadataFiles(LIGHTHOUSE).isNotEmpty())

        // The server withdraws it; the next sync (another book added to the library) finds it gone.
        AppTestHost.startServer().withdraw(LIGHTHOUSE)
        tabBar.findViewById<View>(R.id.booklibraryui_navigation_all_books).performClick()
        assertTrue(waitUntil { texts(root).contains("Society") })
        click(root, "Society")
        assertTrue(waitUntil { texts(root).contains("Voices of the Town") })
        click(root, "Voices of the Town")
        assertTrue(waitUntil { texts(root).contains("Add to library") })
        click(root, "Add to library")

        tabBar.findViewById<View>(R.id.booklibraryui_navigation_library).performClick()
        assertTrue(waitUntil { texts(root).contains("Voices of the Town") && !texts(root).contains("The Lighthouse Keeper") })
        assertTrue(waitUntil { metadataFiles(LIGHTHOUSE).isEmpty() })
    }
}
