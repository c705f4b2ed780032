/*
 * Provides the cover width for list items. Vertical lists start at the big width and then follow
 * the host view's measured width through a global layout listener, splitting it into two padded
 * columns capped at the big width. Other list types keep the small width. onItemSizeChanged fires
 * only when the computed width really changes, and onDestroy must be called to remove the layout
 * listener.
 */
package fi.selbenix.booklibraryui

import android.view.View
import android.view.ViewTreeObserver

import fi.selbenix.booklibraryui.adapters.BookListAdapter

class BookListItemWidthCalculator(private val view: View, val listType: BookListAdapter.ListType) {

    private val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { this.layoutUpdated() }
    private val padding = view.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_padding_side)
    private val maxWidth = view.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_width_big)

    var listener: Listener? = null
    /**
     * The initial value is used until the first layout, and for non-vertical lists it never
     * changes.
     */
    var itemWidth = if (listType == BookListAdapter.ListType.VERTICAL) {
        view.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_width_big)
    } else {
        view.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_width_small)
    }
        private set
    /**
     * Computed once from the initial itemWidth, so a later recalculated width does not change this
     * value.
     */
    val itemWidthWithPadding: Int = itemWidth + padding * 2

    private var viewWidth: Int = 0

    init {
        // Only vertical lists track layout changes, so non-vertical lists register no listener.
        if (listType == BookListAdapter.ListType.VERTICAL) {
            view.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    fun onDestroy() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    private fun layoutUpdated() {
        val width = view.width

        // Widths equal to the last handled width or too small to fit the padding are ignored.
        // viewWidth starts at 0, so the first real layout is always handled.
        if (width != this.viewWidth && width > padding * 2) {
            val calculatedWidth = calculateItemWidth(width)
            if (calculatedWidth != this.itemWidth) {
                this.itemWidth = calculatedWidth
                listener?.onItemSizeChanged()
            }
            this.viewWidth = width
        }
    }

    /**
     * Two columns with four paddings in between: a view width of 1000 and padding 16 give (1000 -
     * 64) / 2 = 468, which is then capped at maxWidth.
     */
    private fun calculateItemWidth(viewWidth: Int): Int {
        // The view is split into two columns, giving them proper padding
        val baseItemWidth = (viewWidth - padding * 4) / 2
        // Constrain the item width within defined max width
        return if (baseItemWidth > maxWidth) {
            maxWidth
        } else {
            baseItemWidth
        }
    }

    interface Listener {
        fun onItemSizeChanged()
    }
}
