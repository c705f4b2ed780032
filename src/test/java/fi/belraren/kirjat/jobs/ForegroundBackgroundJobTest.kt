/*
 * Signs in through the sign-in dialog and sends the app to the background. It then changes the
 * reading list on the server as another device would, and checks the change shows only after the
 * main activity is brought back. Next it opens a book in ReadingActivity, turns to the second
 * page, leaves the app and polls the positions endpoint until the book's guid appears. The
 * foreground and background events come from ProcessLifecycleOwner, which exists only because the
 * test creates InitializationProvider first. leave() drives the lifecycle, and its idle time
 * covers that owner's delay.
 */
package fi.belraren.kirjat.jobs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.belraren.kirjat.Provider
import fi.belraren.kirjat.SignInPresenter
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.books.ReadingActivity
import fi.selbenix.common.Guid
import fi.selbenix.swiper.SwiperView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Job 4: on return to the app the content is refreshed, so the reading list that another device
 * changed meanwhile shows; on leaving it the reading position not yet sent reaches the server.
 */
@RunWith(RobolectricTestRunner::class)
class ForegroundBackgroundJobTest {
    companion object {
        /**
         * VOICES is the book added to the reading list from outside the app; LIGHTHOUSE is the
         * book read and expected among the uploaded positions.
         */
        const val LIGHTHOUSE = "a1000000-0000-4000-8000-000000000001"
        const val VOICES = "a1000000-0000-4000-8000-000000000002"

        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    /**
     * Each call posts an empty registration and takes userKey out of the reply with a regex; !!
     * fails the test if the reply has no userKey. The positions come back as raw text for a
     * contains check, and since this runs inside waitUntil, every poll registers again.
     */
    private fun serverPositions(): String {
        val userKey = Regex("\"userKey\":\"([^\"]+)\"").find(ServerAccount.post("/positions/userRegistration", "{}"))!!.groupValues[1]
        return ServerAccount.get("/positions/positions?user_key=$userKey")
    }

    /**
     * first() throws NoSuchElementException when no TextView has exactly this text; the match goes
     * through AppTestHost.clickable before the click.
     */
    private fun clickText(root: View, text: String) =
        AppTestHost.views(root).first { (it as? TextView)?.text?.toString() == text }
            .let(AppTestHost::clickable)
            .performClick()

    /** The host stops the app's last activity; ProcessLifecycleOwner tells of it after its delay. */
    private fun leave(activity: ActivityController<*>) {
        // Pause comes before stop, as when a real activity leaves the screen.
        activity.pause().stop()
        // Advancing the main looper's clock by one second lets the delayed stop dispatch run, so
        // the app counts as in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun returningRefreshesContentAndLeavingUploadsPositions() {
        // Android creates the manifest's content providers with the process: androidx.startup's
        // starts ProcessLifecycleOwner.
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()
        val main = AppTestHost.launchMainActivity()
        val root = main.get().window.decorView
        AppTestHost.waitForContent()

        SignInPresenter.presentLogin(main.get())
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(fi.belraren.kirjat.R.id.signInEmail).setText(ServerAccount.USERNAME)
        dialog.findViewById<EditText>(fi.belraren.kirjat.R.id.signInPassword).setText(ServerAccount.PASSWORD)
        dialog.findViewById<View>(fi.belraren.kirjat.R.id.signInButton).performClick()
        // Both must hold: the account is logged in and the dialog has closed.
        assertTrue(waitUntil { Provider.entitlementsProvider.get()?.isLoggedIn == true && !dialog.isShowing })

        // Away from the app another device adds a book to the reading list; back in the app, it shows.
        leave(main)
        ServerAccount.post("/readinglist", """{"edits":[{"contentGuid":"$VOICES","newState":"active"}]}""")
        // The condition is never true, so one second simply passes. The next check then shows that
        // the server change was not picked up while the app was away.
        waitUntil(1_000) { false }
        val readingList = fi.selbenix.booklibraryui.Provider.readingListController.get()!!
        assertFalse(readingList.readingListContainsGuid(Guid.newGuid(VOICES)!!))
        // Bringing the main activity back through restart, start and resume is the return to the
        // app that should trigger the refresh.
        main.restart().start().resume()
        assertTrue(waitUntil { readingList.readingListContainsGuid(Guid.newGuid(VOICES)!!) })
        val tabBar = AppTestHost.views(root).filterIsInstance<BottomNavigationView>().single()
        tabBar.findViewById<View>(R.id.booklibraryui_navigation_library).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Voices of the Town") })
        tabBar.findViewById<View>(R.id.booklibraryui_navigation_featured).performClick()

        // Reading a book, then leaving the app.
        assertTrue(waitUntil { AppTestHost.texts(root).contains("The Lighthouse Keeper") })
        clickText(root, "The Lighthouse Keeper")
        // Clicking before the button is shown and has a listener would do nothing, so the test
        // waits for both.
        assertTrue(waitUntil { root.findViewById<View>(R.id.bookDetailsReadButton)?.let { it.isShown && it.hasOnClickListeners() } == true })
        root.findViewById<View>(R.id.bookDetailsReadButton).performClick()
        var started: Intent? = null
        assertTrue(waitUntil(30_000) {
            // nextStartedActivity removes each intent it returns, so started activities other than
            // ReadingActivity are dropped poll by poll until the reader's intent arrives.
            started = shadowOf(main.get()).nextStartedActivity?.takeIf { it.component?.className == ReadingActivity::class.java.name }
            started != null
        })
        val reader = Robolectric.buildActivity(ReadingActivity::class.java, started).setup()
        // The main activity stops now that the reader is in front, so the reader is the app's last
        // activity when leave() runs.
        main.pause().stop()
        val pageLabel = reader.get().findViewById<TextView>(R.id.booklibraryuiReadingPageNumberLabel)
        assertTrue(waitUntil { pageLabel.text.startsWith("1 / ") })
        (reader.get().findViewById<ViewGroup>(R.id.booklibraryuiReadingPageContainer).getChildAt(0) as SwiperView)
            .setCurrentPageIndex(1, false)
        // Page index 1 is the second page, so the label must move from "1 / " to "2 / ", which
        // gives a position to send.
        assertTrue(waitUntil { pageLabel.text.startsWith("2 / ") })

        // Leaving the app sends the reading position.
        leave(reader)
        assertTrue(waitUntil { serverPositions().contains(LIGHTHOUSE) })
    }
}
