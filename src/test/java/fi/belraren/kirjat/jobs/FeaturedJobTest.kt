package fi.belraren.kirjat.jobs

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 5: Featured shows its rows and covers; a tap opens details, a book list, a podcast or an external link. */
@RunWith(RobolectricTestRunner::class)
class FeaturedJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    @Test
    fun featuredRowsAndTheirTaps() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Book of the week") })

        // The rows with their covers, which arrive from the server as images.
        scrollTo(root, "Slow Money")
        assertTrue(waitUntil {
            // Picasso hands its results over in timed batches: the clock goes on as it would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            AppTestHost.views(root).filter { it.id == R.id.bookListItemCover }
                .count { ((it as ImageView).drawable as? BitmapDrawable)?.bitmap != null } >= 4
        })

        // A book in a row opens its details.
        tap(root, "Voices of the Town")
        assertTrue(waitUntil { !featuredShown(root) && AppTestHost.texts(root).contains("A free audiobook in two short tracks.") })
        activity.onBackPressed()
        scrollTo(root, "Audiobooks")

        // A link row opens its book list.
        scrollTo(root, "All new books")
        tap(root, "All new books")
        assertTrue(waitUntil {
            val texts = AppTestHost.texts(root)
            !featuredShown(root) && texts.containsAll(listOf("All new books", "The Lighthouse Keeper", "Voices of the Town"))
        })
        activity.onBackPressed()

        // The podcast row opens the series.
        scrollTo(root, "Podcast: Book Club")
        tap(root, "Podcast: Book Club")
        assertTrue(waitUntil { !featuredShown(root) && AppTestHost.texts(root).contains("A local podcast about books.") })
        activity.onBackPressed()

        // The external link goes to the browser.
        scrollTo(root, "About the library")
        tap(root, "About the library")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertTrue(started.dataString!!.endsWith("/about"))
    }

    private fun featuredShown(root: View) = AppTestHost.views(root).any { it.id == R.id.booklibraryuiCompositionView }

    /** Scrolls the Featured list down until [text] shows. */
    private fun scrollTo(root: View, text: String) {
        assertTrue(waitUntil {
            val list = AppTestHost.views(root).filterIsInstance<RecyclerView>().firstOrNull { it.id == R.id.booklibraryuiCompositionView }
                ?: return@waitUntil false
            list.scrollBy(0, list.height / 2)
            AppTestHost.texts(list).contains(text)
        })
    }

    private fun tap(root: View, text: String) {
        AppTestHost.views(root).first { (it as? TextView)?.text?.toString() == text }
            .let(AppTestHost::clickable)
            .performClick()
    }
}
