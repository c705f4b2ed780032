/*
 * Seeds the server, once for the class, with a two-book reading list and one read book. It then
 * signs in, opens the Library tab and checks the filter picker's count for each filter. Picking
 * Audiobooks must leave only the audiobook.
 */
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

/** Job 6: the Library tab shows the user's items under its filters, picked with the filter picker. */
@RunWith(RobolectricTestRunner::class)
class LibraryJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // The account data is posted before any app launch, so the app's first sync after
            // sign-in finds it.
            AppTestHost.startServer()
            // The user's reading list and read books, as another device of the same user left them.
            ServerAccount.post("/readinglist", """{"edits":[{"contentGuid":"a1000000-0000-4000-8000-000000000001","newState":"active"},""" +
                """{"contentGuid":"a1000000-0000-4000-8000-000000000002","newState":"active"}]}""")
            ServerAccount.post("/readbooks", """{"edits":[{"contentGuid":"a1000000-0000-4000-8000-000000000001","newState":"active"}]}""")
        }
    }

    @Test
    fun libraryItemsUnderFilters() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()
        // The reading list and read books belong to the account, so the app must be signed in to
        // show them.
        assertTrue(ServerAccount.signInApp(activity))

        val tabBar = AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
        tabBar.findViewById<View>(R.id.booklibraryui_navigation_library).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).containsAll(listOf("The Lighthouse Keeper", "Voices of the Town")) })

        root.findViewById<View>(R.id.booklibraryui_media_filter_picker_item).performClick()
        // Each filter with its count of items.
        assertTrue(waitUntil {
            // windowed(12) slides over the screen's texts in order, so each label must sit right
            // before its count. All 2 is the two reading-list books, Completed 1 is the one read
            // book, and Podcasts and Downloaded are 0.
            AppTestHost.texts(root).windowed(12).any {
                it == listOf("All", "2", "E-books", "1", "Audiobooks", "1", "Podcasts", "0", "Downloaded", "0", "Completed", "1")
            }
        })
        AppTestHost.views(root).first { (it as? TextView)?.text?.toString() == "Audiobooks" }
            .let(AppTestHost::clickable)
            .performClick()
        // After picking Audiobooks, Voices of the Town stays and The Lighthouse Keeper drops out.
        assertTrue(waitUntil {
            val texts = AppTestHost.texts(root)
            texts.contains("Voices of the Town") && !texts.contains("The Lighthouse Keeper")
        })
    }
}
