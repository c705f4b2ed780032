/*
 * Launches the app without calling startServer first, waits for the library controller's content
 * state to reach FAILED, then checks that the newest dialog is showing with the content-fetch
 * error title as its message.
 */
package fi.belraren.kirjat

import android.widget.TextView
import fi.belraren.kirjat.AppTestHost.bookLibraryController
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.ContentState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Job 1, failure path: with no content server the content state goes FAILED and its dialog shows. */
@RunWith(RobolectricTestRunner::class)
class AppStartFailureTest {
    @Test
    fun serverDownShowsContentFailedDialog() {
        AppTestHost.launchMainActivity()

        // The default 15-second waitUntil keeps idling the main looper so the failed fetch can
        // come through; a timeout fails the assertTrue.
        assertTrue(waitUntil { bookLibraryController?.contentState?.state == ContentState.State.FAILED })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(dialog.context.getString(fi.selbenix.booksappui.R.string.app_content_fetch_error_title), message)
    }
}
