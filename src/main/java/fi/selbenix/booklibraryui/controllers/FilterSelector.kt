package fi.selbenix.booklibraryui.controllers

/**
 * A control that picks one library filter.
 */
interface FilterSelector {
    val currentSelection: Filter

    /** Brings currentSelection in line with what the control shows. */
    fun verifyCurrentFilterSelection()

    interface SelectionListener {
        fun onSelectionDidChange(filter: Filter)
    }
}
