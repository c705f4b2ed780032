package fi.belraren.kirjat.jobs

import android.view.View
import android.widget.TextView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.texts
import fi.belraren.kirjat.AppTestHost.waitUntil
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 17: details show the item's related lists, the server's product recommendations among them,
 * and a related item opens its own details.
 */
@RunWith(RobolectricTestRunner::class)
class RecommendationsJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    private fun click(root: View, text: String) =
        AppTestHost.clickable(AppTestHost.views(root).last { (it as? TextView)?.text?.toString() == text }).performClick()

    @Test
    fun relatedListsAndRecommendationsOnDetails() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()
        // Recommendations are asked for with the user's token.
        assertTrue(ServerAccount.signInApp(activity))

        // The book's own related list.
        assertTrue(waitUntil { texts(root).contains("The Lighthouse Keeper") })
        click(root, "The Lighthouse Keeper")
        assertTrue(waitUntil { texts(root).containsAll(listOf("More to read", "Voices of the Town", "Slow Money")) })

        // A related item opens its details, whose recommendations the server computes.
        click(root, "Voices of the Town")
        assertTrue(waitUntil { texts(root).containsAll(listOf("A free audiobook in two short tracks.", "More in Society", "The Sealed Letter")) })
        click(root, "The Sealed Letter")
        assertTrue(waitUntil { texts(root).contains("A free audiobook whose one track is DRM-protected; no licence is ever issued for it.") })
    }
}
