/*
 * Backs the filter picker list. setFilters supplies pairs of filter and count plus the selected
 * filter, then redraws every row. Each row shows the filter's icon, title and count, gives the
 * selected filter ColorProvider's selected background, and reports taps through the constructor
 * callback. Until setFilters is called the list has no rows.
 */
package fi.selbenix.booklibraryui.controllers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMediaFilterPickerItemBinding

internal class FilterSelectorListAdapter(
    private val layoutInflater: LayoutInflater,
    private val onClickListener: (filter: Filter) -> Unit,
) : RecyclerView.Adapter<FilterItemViewHolder>() {
    /**
     * Holds filter-to-count pairs in display order, so a row's position indexes straight into this
     * list.
     */
    private var filters: List<Pair<Filter, Int>>? = null
    private var currentSelection: Filter? = null

    fun setFilters(filters: List<Pair<Filter, Int>>, currentSelection: Filter) {
        this.filters = filters
        this.currentSelection = currentSelection
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterItemViewHolder {
        val itemBinding = BooklibraryuiMediaFilterPickerItemBinding.inflate(layoutInflater, parent, false)
        return FilterItemViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: FilterItemViewHolder, position: Int) {
        // Only the first row shows its top divider. The GONE branch is needed because a recycled
        // holder may still have the divider visible.
        if (position == 0) {
            holder.binding.booklibraryuiFilterItemTopDivider.visibility = View.VISIBLE
        } else {
            holder.binding.booklibraryuiFilterItemTopDivider.visibility = View.GONE
        }
        filters?.let {
            val filter = it[position]
            holder.binding.booklibraryuiFilterItemIcon.setImageResource(filter.first.imageResourceId)
            holder.binding.booklibraryuiFilterItem.setText(filter.first.titleResourceId)

            // Both branches set a color, so a recycled row never keeps the highlight of a filter
            // it showed before.
            if (filter.first == currentSelection) {
                holder.binding.root.setBackgroundColor(ColorProvider.filterListItemBackgroundSelectedColor)
            } else {
                holder.binding.root.setBackgroundColor(ColorProvider.filterListItemBackgroundColor)
            }
            holder.binding.booklibraryuiFilterItemCount.visibility = View.VISIBLE
            holder.binding.booklibraryuiFilterItemCount.text = filter.second.toString()

            // The listener is replaced on every bind, so a recycled row reports the filter it
            // shows now.
            holder.binding.root.setOnClickListener {
                onClickListener(filter.first)
            }
        }
    }

    override fun getItemCount(): Int {
        return filters?.size ?: 0
    }
}
