/*
 * Shows the filter chosen for one selector as an icon and title, and opens a list fragment to pick
 * another. The fragment does not return the choice directly: it writes it into the shared
 * selections map under this controller's UUID, and currentSelection reads it back from there. The
 * label changes only when updateView runs again.
 */
package fi.selbenix.booklibraryui.controllers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import java.util.UUID

internal class FilterListViewSelectorController(filterView: View, private val uuid: UUID) : FilterSelector {

    private val label: TextView = filterView.findViewById(R.id.booklibraryuiFilterItem)
    private val icon: ImageView = filterView.findViewById(R.id.booklibraryuiFilterItemIcon)

    /**
     * Falls back to ALL while no entry exists for this UUID, for example before the first pick.
     */
    override val currentSelection: Filter
        get() = selections[uuid] ?: Filter.ALL

    fun updateView() {
        icon.setImageResource(currentSelection.imageResourceId)
        label.setText(currentSelection.titleResourceId)
    }

    fun showSelectorView(filters: List<Filter>) {
        openFragmentInCurrentBookLibraryTab(FilterSelectorFragment.create(filters, uuid, currentSelection))
    }

    override fun verifyCurrentFilterSelection() {
        // No work needed.
    }

    companion object {
        // Selected filter per selector, written by FilterSelectorFragment.
        val selections: MutableMap<UUID, Filter> = mutableMapOf()
    }
}
