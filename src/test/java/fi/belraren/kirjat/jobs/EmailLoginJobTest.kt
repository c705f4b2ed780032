package fi.belraren.kirjat.jobs

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booksappui.BooksAppProvider
import fi.selbenix.booksappui.R
import fi.selbenix.booksappui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 24: in the library's other start the ready app opens the e-mail login; the code sent to the
 * address comes back through the login deep link, and the verified token logs the user in. The
 * settings then list the account's settings link, which opens in the in-app web page (job 25).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = EntitlementsStartApplication::class)
class EmailLoginJobTest {
    companion object {
        private lateinit var baseUrl: String

        @BeforeClass
        @JvmStatic
        fun server() {
            baseUrl = AppTestHost.startServer().baseUrl
        }
    }

    @Test
    fun emailCodeLoginThenSettingsLinkInApp() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()

        EntitlementsStartApplication.logIn(activity, baseUrl)
        assertTrue(waitUntil { BooksAppProvider.loginStateProvider.get()?.isLoggedIn == true })
        assertEquals(EntitlementsStartApplication.EMAIL, BooksAppProvider.userInformationGateway.get()?.email)

        root.findViewById<View>(fi.selbenix.booklibraryui.R.id.booklibraryuiSettingsButton).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).containsAll(listOf("Your account", "Sign out")) })
        AppTestHost.views(root).first { (it as? TextView)?.text?.toString() == "Your account" }
            .let(AppTestHost::clickable)
            .performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = page.findViewById<WebView>(R.id.booksappui_web_view)
        assertEquals("$baseUrl/pages/account.html", shadowOf(webView).lastLoadedUrl)
        // The page's close link closes the activity instead of loading.
        val close = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://app.example/__app_callback/close_window")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, close))
        assertTrue(page.isFinishing)
    }
}
