/*
 * Builds the swiper screen and routes outside events to it. The caller's data source and delegate
 * are wrapped in an AdDisplayingDataSource whose ad policy is built from this controller, so the
 * policy asks this class for flights and ad views. The wrapper serves as both data source and
 * delegate of the SwiperView. The wrapper is also what getSwiper hands out. Events from the caller
 * reach the view through handleEvent as quiet page inserts, quiet removals or an update-completion
 * notice.
 */
package fi.selbenix.swiper

import android.content.Context
import android.graphics.Color

import fi.selbenix.ads.AdView
import fi.selbenix.ads.SlotAdFlight

import kotlinx.coroutines.flow.SharedFlow

class SwiperViewController(
    private val context: Context,
    dataSource: Swiper.DataSource,
    delegate: Swiper.Delegate,
) : SwiperSlotAdProvider {
    sealed class Event {
        object StateUpdated : Event()
        data class EntriesAdded(val indexes: IntRange) : Event()
        data class EntryRemoved(val index: Int) : Event()
    }

    private val adDisplayingDataSource = AdDisplayingDataSource(SwiperSlotAdViewPolicy(this))
    private val swiperView: SwiperView

    /**
     * The origin source and delegate are set before the view is built, and the wrapper is given
     * the view only after it exists, since the view takes the wrapper in its constructor.
     */
    init {
        adDisplayingDataSource.originDataSource = dataSource
        adDisplayingDataSource.originDelegate = delegate
        swiperView = SwiperView(context, adDisplayingDataSource, adDisplayingDataSource)
        adDisplayingDataSource.setSwiper(swiperView)
    }

    fun getSwiperView(): SwiperView {
        return swiperView
    }

    /**
     * Added and removed entries change pages without a full reload, keeping the view in step with
     * the wrapped data.
     */
    fun handleEvent(event: Event) {
        when (event) {
            is Event.StateUpdated -> swiperView.notifyOfUpdateCompletion()
            is Event.EntriesAdded -> swiperView.insertPagesQuietly(event.indexes)
            is Event.EntryRemoved -> swiperView.removePageQuietly(event.index)
        }
    }

    fun getSwiper(): Swiper {
        return adDisplayingDataSource
    }

    fun setSwipeEnabled(isSwipeEnabled: Boolean) {
        swiperView.isSwipeEnabled = isSwipeEnabled
    }

    fun getCurrentPageFlow(): SharedFlow<Int> {
        return swiperView.currentPageFlow
    }

    override fun nextFlight(): SlotAdFlight? {
        return null
    }

    /**
     * Each call makes a new AdView on a black background, configured with the given flight and
     * null as the second argument.
     */
    override fun viewForAdFlight(slotAdFlight: SlotAdFlight): AdView {
        return AdView(context).apply {
            setBackgroundColor(Color.BLACK)
            configure(slotAdFlight, null)
        }
    }
}
