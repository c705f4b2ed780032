package fi.selbenix.booklibraryui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * A grid that fits as many columns of at most the given width as the list is wide, at least one.
 */
class DynamicColumnsGridLayoutManager(context: Context?) : GridLayoutManager(context, 1) {
    private var maxColumnWidth = 0

    fun setMaxColumnWidth(width: Int) {
        if (width != maxColumnWidth) {
            maxColumnWidth = width
            requestLayout()
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        val availableWidth = width - paddingLeft - paddingRight
        if (maxColumnWidth > 0 && availableWidth > 0) {
            val columns = max(1, availableWidth / maxColumnWidth)
            if (columns != spanCount) spanCount = columns
        }
        super.onLayoutChildren(recycler, state)
    }
}
