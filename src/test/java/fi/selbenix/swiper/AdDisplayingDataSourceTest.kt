/*
 * Wraps a three-page Swiper.DataSource in AdDisplayingDataSource with a display policy and a
 * SwiperView, and records the appear and disappear callbacks the origin delegate hears. Without
 * ads, the tests expect the origin's page count and indexes to pass through unchanged. With an ad
 * after page 0, they expect four pages, the ad at position 1 and origin page 1 at position 2.
 * After setCurrentPageIndex(1), the delegate is expected to hear page 0 disappear and page 1
 * appear.
 */
package fi.selbenix.swiper

import android.app.Application
import android.content.Context
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdDisplayingDataSourceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    private val origin = object : Swiper.DataSource {
        override fun getPageCount() = 3
        // Each page view is tagged with its origin index, so the test can tell which origin page
        // is shown at a position.
        override fun getContentForPage(pageIndex: Int, context: Context) = View(context).apply { tag = pageIndex }
        override fun onDidRemovePage(pageView: View, pageIndex: Int) {}
        override fun setListener(listener: Swiper.DataSource.Listener?) {}
    }

    private val originDelegate = object : Swiper.Delegate {
        override fun onPan(overPan: Float, leftPageIndex: Int, rightPageIndex: Int) {}
        override fun onPageDidAppear(pageIndex: Int) {
            events += "appear $pageIndex"
        }
        override fun onPageDidDisappear(pageIndex: Int) {
            events += "disappear $pageIndex"
        }
    }

    /**
     * The source acts as both the SwiperView's data source and its delegate, and setSwiper links
     * it back to the view.
     */
    private fun swiper(policy: AdViewDisplayPolicy): Pair<AdDisplayingDataSource, SwiperView> {
        val source = AdDisplayingDataSource(policy)
        source.originDataSource = origin
        source.originDelegate = originDelegate
        val view = SwiperView(context, source, source)
        source.setSwiper(view)
        return source to view
    }

    @Test
    fun withoutAdsThePagesAreTheOriginsPages() {
        val (source, _) = swiper(NoAdViewDisplayPolicy())

        source.reloadData()
        source.setCurrentPageIndex(2, false)

        assertEquals(3, source.getPageCount())
        // Page 0 appears on load, then the jump to 2 makes it disappear and page 2 appear.
        assertEquals(listOf("appear 0", "disappear 0", "appear 2"), events)
    }

    @Test
    fun anAdPlacedAfterAPageIsSkippedInTheOriginsIndexes() {
        val ad = View(context)
        val (source, view) = swiper(object : AdViewDisplayPolicy {
            // The ad is returned only after page 0; every other page gets null and therefore no
            // ad.
            override fun adViewAfterPage(pageIndex: Int) = ad.takeIf { pageIndex == 0 }
        })

        source.reloadData()
        view.reloadData()

        assertEquals(4, source.getPageCount())
        assertSame(ad, source.getContentForPage(1, context))
        // Tag 1 shows that origin page 1 sits at position 2, one place past the ad.
        assertEquals(1, source.getContentForPage(2, context).tag)
        source.setCurrentPageIndex(1, false)
        assertEquals(listOf("appear 0", "disappear 0", "appear 1"), events)
    }
}
