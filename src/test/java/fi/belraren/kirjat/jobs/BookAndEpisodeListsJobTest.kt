/*
 * Opens a book list from a Featured link row and checks that its two segments filter it. It then
 * opens a podcast from the Podcasts tab, lists its episodes and opens one. Each step taps by
 * visible text through tap and then polls the texts of the view tree until the next screen shows
 * what it should.
 */
package fi.belraren.kirjat.jobs

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 7: a book list (a link row of Featured) shows its books under the All/Audiobooks segments; an
 * episode list (a podcast row that carries a book list) shows the episodes, and a tap opens one.
 */
@RunWith(RobolectricTestRunner::class)
class BookAndEpisodeListsJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    @Test
    fun bookListAndEpisodeList() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Book of the week") })

        // The link row can sit below the first screen; each poll scrolls the composition list by
        // half its height and looks again, so the row is reached within the wait without knowing
        // its position.
        assertTrue(waitUntil {
            val list = AppTestHost.views(root).filterIsInstance<RecyclerView>().single { it.id == R.id.booklibraryuiCompositionView }
            list.scrollBy(0, list.height / 2)
            AppTestHost.texts(list).contains("All new books")
        })
        tap(root, "All new books")
        assertTrue(waitUntil { AppTestHost.texts(root).containsAll(listOf("The Lighthouse Keeper", "Voices of the Town")) })
        // The list's two filters are its two segments; Audiobooks leaves out the e-book only.
        val segments = AppTestHost.views(root).filterIsInstance<RadioButton>()
        assertEquals(listOf("All", "Audiobooks"), segments.map { it.text.toString() })
        // The check needs both the kept audiobook titles and the missing e-book, so a filter that
        // changed nothing still fails.
        segments.single { it.text == "Audiobooks" }.performClick()
        assertTrue(waitUntil {
            val texts = AppTestHost.texts(root)
            texts.containsAll(listOf("Voices of the Town", "Slow Money")) && !texts.contains("The Lighthouse Keeper")
        })

        val tabBar = AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
        tabBar.findViewById<View>(R.id.booklibraryui_navigation_podcasts).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Book Club") })
        tap(root, "Book Club")
        assertTrue(waitUntil { AppTestHost.texts(root).containsAll(listOf("Episode 1: Welcome", "Episode 2: Reading Tips")) })
        tap(root, "Episode 2: Reading Tips")
        // The episode's details are taken as open once the secondary reading-list button is in the
        // tree.
        assertTrue(waitUntil { AppTestHost.views(root).any { it.id == R.id.booklibraryuiDetailSecondaryReadingListButton } })
    }

    /**
     * first() takes the earliest match of a depth-first walk from root, so if a title appears
     * twice, that copy gets the tap.
     */
    private fun tap(root: View, text: String) {
        AppTestHost.views(root).first { (it as? TextView)?.text?.toString() == text }
            .let(AppTestHost::clickable)
            .performClick()
    }
}
