package fi.belraren.kirjat.jobs

import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.scrollTo
import fi.belraren.kirjat.AppTestHost.click
import fi.belraren.kirjat.AppTestHost.assertShows
import fi.belraren.kirjat.AppTestHost.texts
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 11: the details of a book (header, texts, detail rows, ratings summary), of an audiobook with
 * its song list, of one of its tracks, and of a podcast episode.
 */
@RunWith(RobolectricTestRunner::class)
class DetailsJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
            // A rating the account left on another device: the public summary counts it.
            ServerAccount.post("/ratings/a1000000-0000-4000-8000-000000000001", """{"rating":4}""")
        }
    }

    private fun shown(root: View, id: Int) = AppTestHost.views(root).filter { it.id == id }

    @Test
    fun detailsShowHeaderTextsRatingsRelatedAndSongs() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        val resources = activity.resources
        AppTestHost.waitForContent()
        assertTrue(waitUntil { texts(root).contains("The Lighthouse Keeper") })

        // Book: header, texts, detail rows and the ratings summary.
        click(root, "The Lighthouse Keeper")
        val reviewCount = resources.getQuantityString(R.plurals.booklibraryui_detail_review_count, 1, 1)
        assertShows(root, "A short free e-book about a keeper and a storm.", reviewCount)
        assertTrue(texts(root).containsAll(listOf("The Lighthouse Keeper", "Ada Lindqvist", "Local Press", "liiketoiminta")))
        assertEquals(5, (shown(root, R.id.booklibraryuiDetailReviewCountStars).single() as ViewGroup).childCount)
        assertEquals(1, shown(root, R.id.bookDetailsReadButton).size)
        assertTrue(shown(root, R.id.bookDetailsListenButton).isEmpty())
        assertTrue(shown(root, R.id.bookDetailsSongsContainer).isEmpty())

        // The audiobook's details, with its narrator and its tracks.
        activity.onBackPressed()
        assertShows(root, "Book of the week")
        scrollTo(root, "Voices of the Town")
        click(root, "Voices of the Town")
        val part1 = resources.getString(R.string.booklibraryui_detail_song_item_title, 1, "Part 1")
        val part2 = resources.getString(R.string.booklibraryui_detail_song_item_title, 2, "Part 2")
        assertShows(root, "A free audiobook in two short tracks.", part1, part2)
        assertTrue(texts(root).containsAll(listOf("Oskar Berg", "Mia Holm")))
        assertEquals(1, shown(root, R.id.bookDetailsListenButton).size)
        assertTrue(shown(root, R.id.bookDetailsReadButton).isEmpty())
        assertTrue(shown(root, R.id.booklibraryuiDetailReviewCountContainer).isEmpty())

        // A song-list row opens the track's details: the track, its book and its artist.
        click(root, part1)
        assertTrue(waitUntil { texts(root).containsAll(listOf("Part 1", "Voices of the Town", "Mia Holm")) && !texts(root).contains(part2) })

        // A podcast episode from the Podcasts tab.
        val tabBar = AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
        tabBar.findViewById<View>(R.id.booklibraryui_navigation_podcasts).performClick()
        assertShows(root, "Book Club")
        click(root, "Book Club")
        assertShows(root, "Episode 1: Welcome")
        click(root, "Episode 1: Welcome")
        assertShows(root, "What the club reads this season.")
        assertEquals(1, shown(root, R.id.bookDetailsListenButton).size)
        assertFalse(texts(root).contains("How to find time to read."))
    }
}
