package fi.belraren.kirjat.jobs

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.click
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booksappui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 25: the settings button opens the settings list (account group with Sign in, the Help group
 * from the appconfig's links, the app version); a Help link opens its page; Close leaves settings.
 * (The in-app web page, which only the e-mail login's settings links open, is part of EmailLoginJobTest.)
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    companion object {
        private lateinit var baseUrl: String

        @BeforeClass
        @JvmStatic
        fun server() {
            baseUrl = AppTestHost.startServer().baseUrl
        }
    }

    @Test
    fun settingsListLinksAndClose() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()

        root.findViewById<View>(fi.selbenix.booklibraryui.R.id.booklibraryuiSettingsButton).performClick()
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName!!
        assertTrue(waitUntil { AppTestHost.texts(root).containsAll(listOf("Account", "Sign in", "Help", "FAQ")) })
        // The version is the last row, below the screen's end.
        val list = root.findViewById<RecyclerView>(R.id.settings_list_view)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        assertTrue(waitUntil { AppTestHost.texts(root).any { it.startsWith(version) } })

        click(root, "FAQ")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("$baseUrl/pages/faq.html", opened.dataString)

        click(root, "Close")
        assertTrue(waitUntil { !AppTestHost.texts(root).contains("Account") })
    }
}
