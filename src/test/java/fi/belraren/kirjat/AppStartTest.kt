/*
 * Starts the content server before the Application exists and launches the launcher activity. It
 * waits for READY content, then checks the Featured tab by a known title in the view tree and by
 * at least one list whose adapter has rows.
 */
package fi.belraren.kirjat

import androidx.recyclerview.widget.RecyclerView
import fi.belraren.kirjat.AppTestHost.waitUntil
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 1 and 2: the app starts, fetches its appconfig and content, and shows the Featured tab. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    @Test
    fun startFetchesContentAndFillsFeatured() {
        val activity = AppTestHost.launchMainActivity().get()

        AppTestHost.waitForContent()
        // The title is polled rather than checked once, as rows can be laid out after the state
        // turns READY.
        assertTrue(waitUntil { AppTestHost.texts(activity.window.decorView).contains("The Lighthouse Keeper") })
        val lists = AppTestHost.views(activity.window.decorView).filterIsInstance<RecyclerView>()
        assertTrue(lists.any { (it.adapter?.itemCount ?: 0) > 0 })
    }
}
