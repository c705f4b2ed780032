package fi.selbenix.swiper

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * A [Swiper] on a [SwiperViewPager]: pages are built by the data source when the pager needs
 * them, and page changes are reported to the delegate. The "quietly" updates move the pages
 * without reporting page changes.
 */
class SwiperView(
    context: Context,
    private val dataSource: Swiper.DataSource,
    private val delegate: Swiper.Delegate,
) : FrameLayout(context), Swiper {
    private val pager = SwiperViewPager(context)
    private val mutableCurrentPageFlow = MutableSharedFlow<Int>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val currentPageFlow: SharedFlow<Int> = mutableCurrentPageFlow
    private var currentPage = -1
    private var isQuiet = false

    var isSwipeEnabled: Boolean
        get() = pager.isSwipeEnabled
        set(value) {
            pager.isSwipeEnabled = value
        }

    private val adapter = object : PagerAdapter() {
        override fun getCount(): Int = dataSource.getPageCount()

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = dataSource.getContentForPage(position, context)
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view = obj as View
            container.removeView(view)
            dataSource.onDidRemovePage(view, position)
        }

        // Every page is rebuilt on a data change, as indexes may have moved.
        override fun getItemPosition(obj: Any): Int = POSITION_NONE
    }

    init {
        pager.id = View.generateViewId()
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (!isQuiet) {
                    delegate.onPan(positionOffset, position, position + 1)
                }
            }

            override fun onPageSelected(position: Int) {
                pageChanged(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun reloadData() {
        adapter.notifyDataSetChanged()
        // With no pages no page is current, so the next page shown is reported even at the same index.
        if (adapter.count == 0) currentPage = -1
        syncCurrentPage()
    }

    override fun setCurrentPageIndex(index: Int, animated: Boolean) {
        pager.setCurrentItem(index, animated)
        syncCurrentPage()
    }

    fun notifyOfUpdateCompletion() {
        quietly { adapter.notifyDataSetChanged() }
    }

    /** The page on screen stays on screen when pages are inserted before it. */
    fun insertPagesQuietly(indexes: IntRange) {
        quietly {
            val current = pager.currentItem
            adapter.notifyDataSetChanged()
            if (indexes.first <= current && adapter.count > indexes.last - indexes.first + 1) {
                pager.setCurrentItem(current + (indexes.last - indexes.first + 1), false)
            }
        }
    }

    fun removePageQuietly(index: Int) {
        quietly {
            val current = pager.currentItem
            adapter.notifyDataSetChanged()
            if (index < current) {
                pager.setCurrentItem(current - 1, false)
            }
        }
    }

    private fun quietly(block: () -> Unit) {
        isQuiet = true
        try {
            block()
        } finally {
            isQuiet = false
        }
        syncCurrentPage()
    }

    /** The pager reports no selection for a page that shows without a move (e.g. the first one). */
    private fun syncCurrentPage() {
        if (adapter.count > 0 && pager.currentItem != currentPage) {
            pageChanged(pager.currentItem)
        }
    }

    private fun pageChanged(position: Int) {
        val previous = currentPage
        currentPage = position
        mutableCurrentPageFlow.tryEmit(position)
        if (!isQuiet) {
            if (previous >= 0) {
                delegate.onPageDidDisappear(previous)
            }
            delegate.onPageDidAppear(position)
        }
    }
}
