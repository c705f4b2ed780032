package fi.selbenix.swiper

import android.view.View

/**
 * Decides which ad, if any, [AdDisplayingDataSource] places after a page.
 */
interface AdViewDisplayPolicy {
    /**
     * Asked once per page after a reload, when that page first appears. Returns the ad view to
     * show after the page, or null for none.
     */
    fun adViewAfterPage(pageIndex: Int): View?
}

/**
 * Places no ads.
 */
class NoAdViewDisplayPolicy : AdViewDisplayPolicy {
    override fun adViewAfterPage(pageIndex: Int): View? = null
}

/**
 * Places an ad after a page whenever the provider has a flight to show.
 */
class SwiperSlotAdViewPolicy(private val provider: SwiperSlotAdProvider) : AdViewDisplayPolicy {
    override fun adViewAfterPage(pageIndex: Int): View? =
        provider.nextFlight()?.let { provider.viewForAdFlight(it) }
}
