/*
 * Drives the app end to end against the test server: from the main activity it switches to the
 * Podcasts tab, scrolls the composition list to the series row, opens the series page, scrolls its
 * episode list and taps the second episode's cover. Robolectric records the activities the main
 * activity starts instead of launching them, so the player start is checked by polling the
 * shadow's started-activity queue for the player's intent and reading its guid extra.
 */
package fi.belraren.kirjat.jobs

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.clickable
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 9: the Podcasts tab shows the podcasts composition; its series row opens the series with its
 * episodes; tapping an episode's cover streams it and starts the player with that episode.
 */
@RunWith(RobolectricTestRunner::class)
class PodcastsJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    @Test
    fun podcastsSeriesThenEpisodePlays() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()

        // single() fails the test unless there is exactly one bottom bar; the tab item is then
        // clicked by its menu id.
        AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
            .findViewById<View>(R.id.booklibraryui_navigation_podcasts).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Book Club") })
        // Once its cover is in, the first row can fill the screen: the list scrolls to the second.
        val podcasts = AppTestHost.views(root).filterIsInstance<RecyclerView>().single { it.id == R.id.booklibraryuiCompositionView }
        assertTrue(waitUntil {
            // Each poll scrolls half a list height further, so the row is reached even when a tall
            // first row fills the screen; texts are read from the list only.
            podcasts.scrollBy(0, podcasts.height / 2)
            AppTestHost.texts(podcasts).contains("Book Club series")
        })

        clickable(textView(root, "Book Club series")).performClick()
        // The series page: its header, then the episodes below it.
        assertTrue(waitUntil { AppTestHost.texts(root).contains("A local podcast about books.") })
        val episodes = AppTestHost.views(root).filterIsInstance<RecyclerView>().single { it.id == R.id.booklibraryuiPodcastRecyclerView }
        assertTrue(waitUntil {
            episodes.scrollBy(0, episodes.height / 2)
            AppTestHost.texts(episodes).containsAll(listOf("Episode 1: Welcome", "Episode 2: Reading Tips"))
        })

        // Walks up the parents from the episode title until one holds a cover container, which
        // makes that view the episode's row; first() fails the test if no parent has one.
        val episodeRow = generateSequence(textView(root, "Episode 2: Reading Tips") as View) { it.parent as? View }
            .first { it.findViewById<View>(R.id.booklibraryuiDetailMusicItemCoverContainer) != null }
        episodeRow.findViewById<View>(R.id.booklibraryuiDetailMusicItemCoverContainer).performClick()

        var started: Intent? = null
        // nextStartedActivity hands out each recorded intent once, so the player's intent is kept
        // once found and other started intents are passed over.
        assertTrue(waitUntil(30_000) {
            started = started ?: shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == AudiobookPlayerActivity::class.java.name }
            started != null
        })
        assertEquals("b1000000-0000-4000-8000-000000000012", started!!.getStringExtra("guid"))
    }

    /**
     * Takes the first view whose text equals the string exactly; throws if none matches.
     */
    private fun textView(root: View, text: String): View =
        AppTestHost.views(root).first { (it as? TextView)?.text?.toString() == text }

}
