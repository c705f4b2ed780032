/*
 * Checks the launch overlay and the five tabs' titles, layout and colours. It then pushes a
 * category screen under All books, switches to Podcasts and back, and checks that the pushed
 * screen is still there. Back pops that screen; after Settings has been opened and closed, a
 * further Back finishes the activity.
 */
package fi.belraren.kirjat.jobs

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.shape.MaterialShapeDrawable
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import com.google.android.material.R as MaterialR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 2: the launch overlay, then the five bottom tabs; each tab keeps its own screens, Back pops
 * them and then leaves; the action bar follows the screen.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    @Test
    fun tabsKeepTheirScreensAndBackPopsThenLeaves() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        val splash = activity.findViewById<ViewGroup>(fi.selbenix.booksappui.R.id.splash_container)
        // The overlay has one child before content loads and none afterwards.
        assertEquals(1, splash.childCount)
        AppTestHost.waitForContent()
        assertTrue(waitUntil { splash.childCount == 0 })

        val tabBar = AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
        val tabIds = listOf(
            R.id.booklibraryui_navigation_featured, R.id.booklibraryui_navigation_library, R.id.booklibraryui_navigation_all_books,
            R.id.booklibraryui_navigation_podcasts, R.id.booklibraryui_navigation_search,
        )
        assertEquals(listOf("Featured", "Library", "All books", "Podcasts", "Search"), tabIds.map { tabBar.menu.findItem(it).title.toString() })
        // A tab counts as present only if it is shown and laid out with nonzero width.
        assertTrue(tabIds.all { id -> tabBar.findViewById<View>(id).let { it.isShown && it.width > 0 } })
        // Readable: an opaque bar, the selected tab's title and the others' in other opaque colours.
        val background = (tabBar.background as MaterialShapeDrawable).fillColor!!.defaultColor
        // Tab title colours are read from each item's large label view.
        val titleColors = tabIds.map { id -> tabBar.findViewById<View>(id).findViewById<TextView>(MaterialR.id.navigation_bar_item_large_label_view).currentTextColor }
        assertEquals(0xFF, Color.alpha(background))
        // Index 0 is the selected Featured tab and index 1 an unselected one, so their colours
        // must differ.
        assertTrue(titleColors.all { Color.alpha(it) == 0xFF && it != background } && titleColors[0] != titleColors[1])
        assertEquals(R.id.booklibraryui_navigation_featured, tabBar.selectedItemId)
        fun tab(id: Int) = tabBar.findViewById<View>(id).performClick()
        // Collects every action bar title on screen; comparing with a one-item list also rules out
        // a second title view.
        fun actionBarTitles() = AppTestHost.views(root).filter { it.id == fi.selbenix.booksappui.R.id.titleDefaultTitle }
            .map { (it as TextView).text.toString() }

        tab(R.id.booklibraryui_navigation_library)
        // "Edit" showing is the sign that the Library screen has loaded.
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Edit") })
        tab(R.id.booklibraryui_navigation_all_books)
        assertTrue(waitUntil { actionBarTitles() == listOf("All books") && AppTestHost.texts(root).contains("Society") })
        // single() fails if "Society" appears more than once, so the tap cannot land on a
        // duplicate.
        AppTestHost.views(root).single { (it as? TextView)?.text?.toString() == "Society" }
            .let(AppTestHost::clickable)
            .performClick()
        // "Business" disappearing shows that the category list has been replaced by Society's
        // screen.
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Voices of the Town") && !AppTestHost.texts(root).contains("Business") })
        assertTrue(AppTestHost.views(root).any { it.id == fi.selbenix.booksappui.R.id.backButton })

        tab(R.id.booklibraryui_navigation_podcasts)
        assertTrue(waitUntil { actionBarTitles() == listOf("Podcasts") })
        // Returning to All books must show the pushed Society screen again, not the category list.
        tab(R.id.booklibraryui_navigation_all_books)
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Voices of the Town") })

        // Back pops the Society screen back to the category list without leaving the app.
        activity.onBackPressed()
        assertTrue(waitUntil { actionBarTitles() == listOf("All books") && AppTestHost.texts(root).contains("Business") })
        assertFalse(activity.isFinishing)
        // Settings, once closed, leaves nothing behind for Back.
        root.findViewById<View>(R.id.booklibraryuiSettingsButton).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Close") })
        AppTestHost.click(root, "Close")
        assertTrue(waitUntil { !AppTestHost.texts(root).contains("Close") })
        // The pushed screen is already popped and Settings is closed, so this Back has nothing
        // left to pop and finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
