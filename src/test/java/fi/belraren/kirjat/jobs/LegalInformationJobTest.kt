/*
 * Opens the settings, taps "Legal notices" and builds LegalInformationActivity from the intent
 * that tap started. It checks that the screen's text view holds exactly the raw licences resource,
 * read as UTF-8.
 */
package fi.belraren.kirjat.jobs

import android.view.View
import android.widget.TextView
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.belraren.kirjat.LegalInformationActivity
import fi.belraren.kirjat.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 28: Settings → Legal notices opens the legal information screen with the licences text. */
@RunWith(RobolectricTestRunner::class)
class LegalInformationJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    @Test
    fun legalNoticesShowTheLicences() {
        val activity = AppTestHost.launchMainActivity().get()
        val root = activity.window.decorView
        AppTestHost.waitForContent()

        root.findViewById<View>(fi.selbenix.booklibraryui.R.id.booklibraryuiSettingsButton).performClick()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("Legal notices") })
        AppTestHost.views(root).first { (it as? TextView)?.text?.toString() == "Legal notices" }
            .let(AppTestHost::clickable)
            .performClick()

        // Under Robolectric the intent is only recorded, so the test builds the activity from it
        // itself.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(LegalInformationActivity::class.java.name, intent.component?.className)
        val legal = Robolectric.buildActivity(LegalInformationActivity::class.java, intent).setup().get()
        // use() closes the resource stream once its bytes are read.
        val licences = activity.resources.openRawResource(R.raw.licenses).use { it.readBytes().toString(Charsets.UTF_8) }
        assertEquals(licences, legal.findViewById<TextView>(R.id.legalInformationTextView).text.toString())
        // Ensures the compared text is the real licences and not an empty resource matching an
        // empty view.
        assertTrue(licences.startsWith("Open source licences"))
    }
}
