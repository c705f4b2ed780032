/*
 * Drives the All books tab. After READY content it taps the tab's bottom-navigation item and waits
 * for three category names. It then taps Society and checks that the page shows two of its books,
 * no longer shows the Business category and holds a non-empty list.
 */
package fi.belraren.kirjat.jobs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8: the All books tab lists the categories; a category opens its page with the category's books. */
@RunWith(RobolectricTestRunner::class)
class AllBooksJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    @Test
    fun categoriesThenCategoryPage() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()

        // single() fails the test if the tree holds no bottom bar or more than one.
        val tabBar = AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
        tabBar.findViewById<View>(R.id.booklibraryui_navigation_all_books).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).containsAll(listOf("Business", "Society", "Money")) })

        // The category label itself may have no click listener; clickable walks up to the nearest
        // parent that has one, which is what a tap would reach.
        AppTestHost.views(root).single { (it as? android.widget.TextView)?.text?.toString() == "Society" }
            .let(AppTestHost::clickable)
            .performClick()
        assertTrue(waitUntil {
            val texts = AppTestHost.texts(root)
            texts.contains("Voices of the Town") && texts.contains("The Sealed Letter") && !texts.contains("Business")
        })
        assertTrue(AppTestHost.views(root).filterIsInstance<RecyclerView>().any { (it.adapter?.itemCount ?: 0) > 0 })
    }
}
