package fi.belraren.kirjat.jobs

import android.content.Context
import android.view.View
import android.widget.EditText
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.belraren.kirjat.Provider
import fi.belraren.kirjat.SignInPresenter
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * Job 31: once the user has read as many books as the appconfig's review prompt asks, the change of
 * the read-books list is a moment for the review prompt, which is asked of Google Play's review
 * library; with no Play Store on this device that library answers that it cannot show it.
 */
@RunWith(RobolectricTestRunner::class)
class ReviewPromptJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            JobData.startServer(appconfig = mapOf("books_review_prompt" to
                """{"minimum_books_read": 1, "minimum_days_as_user": 0, "minimumDaysBetweenPrompts": 30}"""))
            // Another device of the same user has marked a book read.
            ServerAccount.post("/readbooks", """{"edits":[{"contentGuid":"a1000000-0000-4000-8000-000000000002","newState":"active"}]}""")
        }
    }

    @Test
    fun readBooksChangeAsksPlayForTheReview() {
        val activity = AppTestHost.launchMainActivity().get()
        AppTestHost.waitForContent()
        val prompts = RuntimeEnvironment.getApplication().getSharedPreferences("review_prompt", Context.MODE_PRIVATE)
        assertTrue(prompts.all.isEmpty())

        SignInPresenter.presentLogin(activity)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(fi.belraren.kirjat.R.id.signInEmail).setText(ServerAccount.USERNAME)
        dialog.findViewById<EditText>(fi.belraren.kirjat.R.id.signInPassword).setText(ServerAccount.PASSWORD)
        dialog.findViewById<View>(fi.belraren.kirjat.R.id.signInButton).performClick()
        assertTrue(waitUntil { Provider.entitlementsProvider.get()?.isLoggedIn == true && !dialog.isShowing })

        assertTrue(waitUntil { prompts.contains("lastpromptdate") })
        assertTrue(waitUntil { ShadowLog.getLogs().any { it.msg.orEmpty().contains("Play Store app is either not installed") } })
    }
}
