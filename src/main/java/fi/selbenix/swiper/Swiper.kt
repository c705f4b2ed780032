package fi.selbenix.swiper

import android.content.Context
import android.view.View

/**
 * A horizontally paged view: pages come from a [DataSource], page events go to a [Delegate].
 */
interface Swiper {
    fun reloadData()
    fun setCurrentPageIndex(index: Int, animated: Boolean)

    interface DataSource {
        interface Listener

        fun getPageCount(): Int
        fun getContentForPage(pageIndex: Int, context: Context): View
        fun onDidRemovePage(pageView: View, pageIndex: Int)
        fun setListener(listener: Listener?)
    }

    interface Delegate {
        fun onPan(overPan: Float, leftPageIndex: Int, rightPageIndex: Int)
        fun onPageDidAppear(pageIndex: Int)
        fun onPageDidDisappear(pageIndex: Int)
    }
}
