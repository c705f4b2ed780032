/*
 * Binds a radio group of two or three buttons to a filter list. Position 0 maps to the all-books
 * button, position 1 to a middle button whose label depends on that filter, and position 2 to the
 * downloaded button. Button taps pass through SegmentedControlController into changeSelection,
 * which tells the listener only about real changes. When the group is a SegmentedGroup, its tint
 * follows ColorProvider updates until onDestroyView disposes the subscription.
 */
package fi.selbenix.booklibraryui.controllers

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.common.RAssert
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.disposables.Disposable
import info.hoang8f.android.segmented.SegmentedGroup

internal class FilterRadioGroupSelectorController(
    private val radioGroup: RadioGroup,
    private var selectionListener: FilterSelector.SelectionListener,
    private val filters: List<Filter>,
    initialFilter: Filter? = null,
) : FilterSelector {
    override var currentSelection: Filter = initialFilter ?: Filter.ALL
        private set

    private val segmentedControlController: SegmentedControlController
    private var colorUpdateDisposable: Disposable? = null

    init {
        RAssert.assert(filters.size == 2 || filters.size == 3)

        val bookListAll: RadioButton = radioGroup.findViewById(R.id.segmentedControlButtonAllBooks)
        val bookListFiltered: RadioButton = radioGroup.findViewById(R.id.segmentedControlButtonAllBooksFiltered)
        val buttons = mutableListOf<RadioButton>(bookListAll, bookListFiltered)

        // Any second filter other than CURRENTLY_READING gets the audiobooks label.
        when (filters[1]) {
            Filter.CURRENTLY_READING -> {
                bookListFiltered.text =
                    radioGroup.resources.getString(R.string.booklibraryui_segmented_control_library_currently_reading)
            }
            else -> {
                bookListFiltered.text =
                    radioGroup.resources.getString(R.string.booklibraryui_segmented_control_library_audiobooks)
            }
        }

        // Stays null and hidden with two filters. A null here never equals a real button, so no
        // click reaches filters[2].
        var bookListDownloaded: RadioButton? = null
        if (filters.size == 3) {
            bookListDownloaded = radioGroup.findViewById(R.id.segmentedControlButtonDownloaded)
            buttons.add(bookListDownloaded!!)
        } else {
            radioGroup.findViewById<RadioButton>(R.id.segmentedControlButtonDownloaded).visibility = View.GONE
        }

        // Picks the button to check first. With two filters and a DOWNLOADED selection this yields
        // null, and the fallback below checks the all-books button instead.
        val currentButton = when (currentSelection) {
            Filter.ALL -> bookListAll
            Filter.CURRENTLY_READING, Filter.AUDIOBOOKS -> bookListFiltered
            Filter.DOWNLOADED -> bookListDownloaded
            else -> {
                RAssert.fail { "Unexpected filter in list of filters: $currentSelection" }
                bookListAll
            }
        }

        // Each button maps to a fixed index in filters, so the list order decides which filter a
        // tap selects.
        segmentedControlController = SegmentedControlController(buttons, currentButton ?: bookListAll) { button ->
            when (button) {
                bookListAll -> changeSelection(filters[0])
                bookListFiltered -> changeSelection(filters[1])
                bookListDownloaded -> changeSelection(filters[2])
            }
        }

        // Applies the current tint at once, then again on every color update.
        if (radioGroup is SegmentedGroup) {
            updateSegmentedGroupColors()
            colorUpdateDisposable = ColorProvider.colorsUpdated.subscribeBy {
                updateSegmentedGroupColors()
            }
        }
    }

    /**
     * Call this when the hosting view is destroyed, so the color stream stops calling back into
     * this controller.
     */
    fun onDestroyView() {
        colorUpdateDisposable?.dispose()
        colorUpdateDisposable = null
    }

    /**
     * Rebuilds currentSelection from the checked button id without notifying the listener. The
     * middle button resolves to AUDIOBOOKS whenever that filter is in the list, and to
     * CURRENTLY_READING otherwise.
     */
    override fun verifyCurrentFilterSelection() {
        currentSelection = when (radioGroup.checkedRadioButtonId) {
            R.id.segmentedControlButtonAllBooks -> Filter.ALL
            R.id.segmentedControlButtonAllBooksFiltered ->
                if (filters.contains(Filter.AUDIOBOOKS))
                    Filter.AUDIOBOOKS
                else
                    Filter.CURRENTLY_READING
            R.id.segmentedControlButtonDownloaded -> Filter.DOWNLOADED
            else -> {
                RAssert.fail { "Unknown id" }
                Filter.ALL
            }
        }
    }

    /**
     * Repeated taps send nothing: tapping all-books while ALL is current leaves the state as it is
     * and fires no callback.
     */
    private fun changeSelection(filter: Filter) {
        if (currentSelection != filter) {
            currentSelection = filter
            selectionListener.onSelectionDidChange(filter)
        }
    }

    private fun updateSegmentedGroupColors() {
        (radioGroup as? SegmentedGroup)?.setTintColor(ColorProvider.segmentedControlTintColor)
    }
}
