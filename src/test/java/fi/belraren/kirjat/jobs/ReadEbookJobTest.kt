package fi.belraren.kirjat.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import fi.belraren.kirjat.AppTestHost
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.books.ReadingActivity
import fi.selbenix.booklibraryui.books.Theme
import fi.selbenix.swiper.SwiperView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Job 18: Read on a free e-book's details downloads the server's encrypted archive, decrypts and
 * extracts it, and opens the reader with its pages and table of contents; a theme and a font size
 * from the settings apply, and the page turned to is stored as the book's position.
 */
@RunWith(RobolectricTestRunner::class)
class ReadEbookJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTestHost.startServer()
        }
    }

    @Test
    fun readDownloadsAndOpensTheReader() {
        val main = AppTestHost.launchMainActivity().get()
        val root = main.window.decorView
        AppTestHost.waitForContent()
        assertTrue(waitUntil { AppTestHost.texts(root).contains("The Lighthouse Keeper") })
        AppTestHost.views(root).first { (it as? TextView)?.text?.toString() == "The Lighthouse Keeper" }
            .let(AppTestHost::clickable)
            .performClick()

        assertTrue(waitUntil { root.findViewById<View>(R.id.bookDetailsReadButton)?.isShown == true })
        // The buttons act once the details have the item's library entries.
        assertTrue(waitUntil { root.findViewById<View>(R.id.bookDetailsReadButton).hasOnClickListeners() })
        root.findViewById<View>(R.id.bookDetailsReadButton).performClick()
        val reader = Robolectric.buildActivity(ReadingActivity::class.java, startedReader(main)).setup().get()
        val pageLabel = reader.findViewById<TextView>(R.id.booklibraryuiReadingPageNumberLabel)
        assertTrue(waitUntil { pageLabel.text.startsWith("1 / ") })
        val toc = reader.findViewById<ListView>(R.id.booklibraryuiReadingTocView)
        assertEquals(listOf("Chapter 1. The Light", "Chapter 2. The Storm"), (0 until toc.adapter.count).map {
            toc.adapter.getView(it, null, toc).findViewById<TextView>(R.id.tocEntryTitleLabel).text.toString()
        })

        reader.findViewById<View>(R.id.booklibraryuiReadingSettingsButton).performClick()
        val themeButtons = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.themeButtonContainer)
        themeButtons.getChildAt(themeButtons.childCount - 1).performClick()
        val drawer = reader.findViewById<DrawerLayout>(R.id.booklibraryuiReadingDrawerLayout)
        assertEquals(Theme.themes.last().pageColor, (drawer.background as ColorDrawable).color)
        // The largest font lays the book out again (the label empties meanwhile); the label then
        // shows the page of the new layout.
        val fontButtons = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.fontSizeButtonContainer)
        fontButtons.getChildAt(fontButtons.childCount - 1).performClick()
        assertTrue(waitUntil { pageLabel.text.startsWith("1 / ") })

        val swiper = reader.findViewById<android.view.ViewGroup>(R.id.booklibraryuiReadingPageContainer).getChildAt(0) as SwiperView
        swiper.setCurrentPageIndex(1, false)
        assertTrue(waitUntil { pageLabel.text.startsWith("2 / ") })

        // Back on details, Read opens the reader again at the stored page.
        reader.finish()
        root.findViewById<View>(R.id.bookDetailsReadButton).performClick()
        val again = Robolectric.buildActivity(ReadingActivity::class.java, startedReader(main)).setup().get()
        val againLabel = again.findViewById<TextView>(R.id.booklibraryuiReadingPageNumberLabel)
        assertTrue(waitUntil { againLabel.text.startsWith("2 / ") })
    }

    /** The reader's intent once the app starts it, for the test to start it as Android would. */
    private fun startedReader(activity: Activity): Intent {
        var intent: Intent? = null
        assertTrue(waitUntil(30_000) {
            intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == ReadingActivity::class.java.name }
            intent != null
        })
        return intent!!
    }
}
