package fi.belraren.kirjat.jobs

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.click
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.belraren.kirjat.R
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.common.Guid
import fi.selbenix.common.utils.AndroidVersionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/**
 * Job 23: Settings → Sign in with the account's username and password gets a token from the
 * entitlements worker; protected requests (the reading-list sync) carry it; Sign out wipes the
 * details and the user's data.
 */
@RunWith(RobolectricTestRunner::class)
class SignInJobTest {
    companion object {
        private const val USERNAME = "reader@example.com"
        private const val PASSWORD = "reader-password"
        private const val BOOK = "a1000000-0000-4000-8000-000000000001"

        @BeforeClass
        @JvmStatic
        fun server() {
            val server = AppTestHost.startServer()
            // The account's reading list as another device of the same account left it.
            val token = request("${server.baseUrl}/entitlements", "GET", "Basic " +
                Base64.getEncoder().encodeToString("$USERNAME:$PASSWORD".toByteArray())).substringAfter("\"jwt\":\"").substringBefore('"')
            request("${server.baseUrl}/readinglist", "POST", "Bearer $token",
                """{"edits":[{"contentGuid":"$BOOK","newState":"active"}]}""")
        }

        private fun request(url: String, method: String, authorization: String, body: String? = null): String =
            (URL(url).openConnection() as HttpURLConnection).run {
                requestMethod = method
                setRequestProperty("Authorization", authorization)
                if (body != null) {
                    doOutput = true
                    outputStream.use { it.write(body.toByteArray()) }
                }
                inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            }
    }

    @Test
    fun signInSuppliesTokenAndSignOutResetsUserData() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()
        val book = Guid.newGuid(BOOK)!!
        val readingList = Provider.readingListController.get()!!
        assertTrue(!readingList.readingListContainsGuid(book))

        root.findViewById<View>(fi.selbenix.booklibraryui.R.id.booklibraryuiSettingsButton).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Sign in") })
        click(root, "Sign in")

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.signInEmail).setText(USERNAME)
        dialog.findViewById<EditText>(R.id.signInPassword).setText(PASSWORD)
        dialog.findViewById<View>(R.id.signInButton).performClick()
        assertTrue(waitUntil { !dialog.isShowing })

        // The sign-in's token goes with the reading-list sync, which brings the account's list.
        assertTrue(waitUntil { readingList.readingListContainsGuid(book) })
        val preferences = AndroidVersionUtils.legacyPreferences(RuntimeEnvironment.getApplication())
        assertEquals(USERNAME, preferences.getString("almatalentkirjatusername", null))
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Sign out") })

        click(root, "Sign out")
        assertTrue(waitUntil { !readingList.readingListContainsGuid(book) && AppTestHost.texts(root).contains("Sign in") })
        assertNull(preferences.getString("almatalentkirjattoken", null))
        assertNull(preferences.getString("almatalentkirjatusername", null))
    }
}
