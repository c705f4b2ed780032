/*
 * Runs scoped searches through the one SearchView on the current page: from the Search tab, the
 * Podcasts tab and a category page, each opened by the action bar's right button. Result texts
 * come from the results list, scrolled row by row. The root view is set at the start of the test
 * and read by every helper. Stopping the server at the end makes the last query fail, which must
 * show the network error toast.
 */
package fi.belraren.kirjat.jobs

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.clickable
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Job 10: the Search tab searches the server's catalog (too short a query keeps the initial
 * background, no match shows "no results"); the Podcasts and category search buttons scope the
 * search; a failing server shows the error toast.
 */
@RunWith(RobolectricTestRunner::class)
class SearchJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    /**
     * Set at the start of the test; a helper called before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var root: View

    @Test
    fun searchTabScopedSearchesAndTheirStates() {
        val activity = AppTestHost.launchMainActivity().get()
        root = activity.window.decorView
        AppTestHost.waitForContent()

        tab(R.id.booklibraryui_navigation_search)
        search("l")
        // Sleeps 700 ms so any delayed reaction to the query has had time to happen.
        Thread.sleep(700)
        // waitUntil returning false means the initial background stayed in the window for the
        // whole second.
        assertFalse(waitUntil(1_000) { !shown(R.id.booklibrarySearchInitialBackground) })
        assertFalse(shown(R.id.booklibraryuiSearchNoResults))

        search("book")
        assertTrue(waitUntil { found().containsAll(listOf("The Lighthouse Keeper", "Voices of the Town", "Episode 1: Welcome")) })
        search("zzzz")
        // No match shows the no-results view while the results list is gone.
        assertTrue(waitUntil { shown(R.id.booklibraryuiSearchNoResults) && !shown(R.id.booklibraryBookListView) })

        // Podcasts: only podcast episodes.
        tab(R.id.booklibraryui_navigation_podcasts)
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Book Club") })
        searchButton().performClick()
        search("book")
        assertTrue(waitUntil { found().containsAll(listOf("Episode 1: Welcome", "Episode 2: Reading Tips")) })
        // The Podcasts scope leaves out the audiobook that the unscoped search found.
        assertFalse(found().contains("Voices of the Town"))

        // A category page: only the category's books.
        tab(R.id.booklibraryui_navigation_all_books)
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Society") })
        clickable(AppTestHost.views(root).first { (it as? TextView)?.text?.toString() == "Society" }).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("The Sealed Letter") })
        searchButton().performClick()
        search("book")
        assertTrue(waitUntil { found().containsAll(listOf("Voices of the Town", "The Sealed Letter")) })
        // The category scope leaves out a book from outside that category that the unscoped search
        // found.
        assertFalse(found().contains("The Lighthouse Keeper"))

        val error = activity.getString(R.string.audiobooksNetworkError)
        // The error toast must not be showing yet, so only the failed search can make the later
        // check pass.
        assertFalse(ShadowToast.getTextOfLatestToast() == error)
        AppTestHost.stopServer()
        search("keeper")
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == error })
    }

    private fun tab(id: Int) {
        AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single().findViewById<View>(id).performClick()
    }

    private fun search(query: String) {
        // Waits until exactly one SearchView is in the window, since a page may still be building
        // after a tab or page switch; setQuery with false does not submit.
        assertTrue(waitUntil { AppTestHost.views(root).filterIsInstance<SearchView>().size == 1 })
        AppTestHost.views(root).filterIsInstance<SearchView>().single().setQuery(query, false)
    }

    /**
     * True when any view returned by AppTestHost.views has the id.
     */
    private fun shown(id: Int): Boolean = AppTestHost.views(root).any { it.id == id }

    /** The texts of the shown results list, scrolled through from top to bottom. */
    private fun found(): List<String> {
        // Returns an empty list when the results list is absent, for example on the no-results
        // state.
        val list = AppTestHost.views(root).firstOrNull { it.id == R.id.booklibraryBookListView }
            ?.let { AppTestHost.views(it).filterIsInstance<RecyclerView>().firstOrNull() } ?: return emptyList()
        val texts = mutableListOf<String>()
        // Scrolls to each position and idles the main looper so that row is laid out before its
        // texts are read; with 3 items that means positions 0, 1 and 2.
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            texts += AppTestHost.texts(list)
        }
        // Returns to the top so the next call starts from the same place; distinct drops texts
        // read again from rows seen in several passes.
        list.scrollToPosition(0)
        return texts.distinct()
    }

    private fun searchButton(): View {
        // The right action bar button may appear only after the page has loaded, so it is waited
        // for before single() looks it up.
        assertTrue(waitUntil { AppTestHost.views(root).any { it.id == R.id.booklibraryui_action_bar_right_button } })
        return AppTestHost.views(root).single { it.id == R.id.booklibraryui_action_bar_right_button }
    }

}
