package fi.selbenix.swiper

import android.content.Context
import android.view.View
import java.util.TreeMap

/**
 * Sits between a swiper and the origin data source and delegate, and shows the ads that the
 * policy places between the origin's pages. Page indexes seen by the origin never count ads.
 */
class AdDisplayingDataSource(
    private val policy: AdViewDisplayPolicy,
) : Swiper, Swiper.DataSource, Swiper.Delegate {
    private sealed class Entry {
        data class Page(val index: Int) : Entry()
        data class Ad(val afterPage: Int) : Entry()
    }

    var originDataSource: Swiper.DataSource? = null
    var originDelegate: Swiper.Delegate? = null
    private var swiper: Swiper? = null

    /** Ad views by the origin page that they follow. */
    private val ads = TreeMap<Int, View>()
    private val askedPages = mutableSetOf<Int>()

    fun setSwiper(swiper: Swiper?) {
        this.swiper = swiper
    }

    fun getSwiperView(): View? = swiper as? View

    // Swiper

    /** A reload drops the placed ads, since the origin's pages may have changed. */
    override fun reloadData() {
        ads.clear()
        askedPages.clear()
        swiper?.reloadData()
    }

    override fun setCurrentPageIndex(index: Int, animated: Boolean) {
        swiper?.setCurrentPageIndex(swiperIndex(index), animated)
    }

    // Swiper.DataSource

    override fun getPageCount(): Int = (originDataSource?.getPageCount() ?: 0) + ads.size

    override fun getContentForPage(pageIndex: Int, context: Context): View =
        when (val entry = entryAt(pageIndex)) {
            is Entry.Ad -> ads.getValue(entry.afterPage)
            is Entry.Page -> checkNotNull(originDataSource) { "No origin data source" }
                .getContentForPage(entry.index, context)
        }

    override fun onDidRemovePage(pageView: View, pageIndex: Int) {
        (entryAt(pageIndex) as? Entry.Page)?.let { originDataSource?.onDidRemovePage(pageView, it.index) }
    }

    override fun setListener(listener: Swiper.DataSource.Listener?) {
        originDataSource?.setListener(listener)
    }

    // Swiper.Delegate

    override fun onPan(overPan: Float, leftPageIndex: Int, rightPageIndex: Int) {
        originDelegate?.onPan(overPan, originIndex(leftPageIndex), originIndex(rightPageIndex))
    }

    override fun onPageDidAppear(pageIndex: Int) {
        val entry = entryAt(pageIndex) as? Entry.Page ?: return
        originDelegate?.onPageDidAppear(entry.index)
        placeAdAfter(entry.index)
    }

    override fun onPageDidDisappear(pageIndex: Int) {
        (entryAt(pageIndex) as? Entry.Page)?.let { originDelegate?.onPageDidDisappear(it.index) }
    }

    /** The policy is asked once per page; no ad follows the last page. */
    private fun placeAdAfter(page: Int) {
        val pageCount = originDataSource?.getPageCount() ?: 0
        if (page >= pageCount - 1 || !askedPages.add(page)) {
            return
        }
        ads[page] = policy.adViewAfterPage(page) ?: return
        // The ad goes after the page on screen, so the current index stays where it is.
        val swiper = swiper ?: return
        getSwiperView()?.post { swiper.reloadData() } ?: swiper.reloadData()
    }

    private fun entryAt(index: Int): Entry {
        var adsBefore = 0
        for (afterPage in ads.keys) {
            val adIndex = afterPage + adsBefore + 1
            if (index < adIndex) {
                break
            }
            if (index == adIndex) {
                return Entry.Ad(afterPage)
            }
            adsBefore++
        }
        return Entry.Page(index - adsBefore)
    }

    private fun swiperIndex(page: Int): Int = page + ads.headMap(page).size

    private fun originIndex(index: Int): Int =
        when (val entry = entryAt(index)) {
            is Entry.Page -> entry.index
            is Entry.Ad -> entry.afterPage
        }
}
