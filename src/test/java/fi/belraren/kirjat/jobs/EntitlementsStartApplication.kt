package fi.belraren.kirjat.jobs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import fi.belraren.kirjat.ActivityCallbacks
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.belraren.kirjat.R
import fi.selbenix.booksappui.BooksAppCoordinator
import fi.selbenix.booksappui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URL

/**
 * The library's other start, made the way a host app makes it: the e-mail code login
 * (startWithEntitlements) with this app's tabs and callbacks. Tests of that start run with
 * @Config(application = EntitlementsStartApplication::class).
 */
class EntitlementsStartApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        BooksAppCoordinator(
            this,
            applicationIdentifier = getString(R.string.richie_ads_app_id),
            activityCallbacks = ActivityCallbacks(),
            configuration = BooksAppCoordinator.Configuration(getString(R.string.gcm_defaultSenderId)),
        ).startWithEntitlements(null)
    }

    companion object {
        const val EMAIL = "reader@example.com"

        /**
         * The login that the ready main activity opens: the address, then the code "sent" to it
         * (read from the server's GET /email/sent), which comes back through the login deep link.
         */
        fun logIn(mainActivity: Activity, baseUrl: String) {
            assertTrue(waitUntil { shadowOf(mainActivity).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name })
            val controller = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(mainActivity).nextStartedActivity).setup()
            val login = controller.get()
            val emailButton = login.findViewById<View>(R.id.email_button)
            login.findViewById<EditText>(R.id.login_view_email_field).setText(EMAIL)
            assertTrue(emailButton.isEnabled)
            emailButton.performClick()
            assertTrue(waitUntil { login.findViewById<View>(R.id.login_view_confirm).visibility == View.VISIBLE })

            val code = Regex("\"email\":\"${Regex.escape(EMAIL)}\",\"code\":\"(\\d{6})\"")
                .findAll(URL("$baseUrl/email/sent").readText()).last().groupValues[1]
            val scheme = login.getString(R.string.booksappui_login_scheme)
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://login?code=$code")))
            assertTrue(waitUntil { login.isFinishing })
            assertEquals(code, login.findViewById<EditText>(R.id.login_view_confirm_code_field).text.toString())
        }
    }
}
