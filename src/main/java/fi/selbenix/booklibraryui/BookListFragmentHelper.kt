/*
 * Shows a grid of books filtered by type and runs a multi-select delete mode over it. setupView
 * must run first: it builds the adapter, the column layout manager and a filter selector.
 * onBookListShouldUpdate then supplies one book list per filter. The selector or setFilter chooses
 * which of those lists the adapter shows. Adapter callbacks and the select-all and delete buttons
 * share one set of selected guids, and changes to it are reported to the optional DeleteDelegate.
 * onDestroy drops the view references and the color subscription.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.controllers.FilterListViewSelectorController
import fi.selbenix.booklibraryui.controllers.FilterRadioGroupSelectorController
import fi.selbenix.booklibraryui.controllers.FilterSelector
import fi.selbenix.booklibraryui.fragments.details.openDetailFragment
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.disposables.CompositeDisposable
import java.util.UUID

/**
 * Serves both as the selector's listener and as the adapter's delete delegate, so filter changes
 * and item taps all go through this one instance.
 */
class BookListFragmentHelper(
    private val context: Context,
    private val listType: BookCoverOverlayProvider.Type,
    private val deleteDelegate: DeleteDelegate? = null,
    private val selectionDidChangeListener: (() -> Unit)? = null,
) : FilterSelector.SelectionListener,
    BookListAdapter.DeleteDelegate {
    companion object {
        val bookListFilters = listOf(Filter.ALL, Filter.AUDIOBOOKS)

        /**
         * A null input counts as empty. Pairs follow the bookListFilters order: ALL gets every
         * book and AUDIOBOOKS gets those with hasAudiobook. For example, 3 books with 1 audiobook
         * gives [(ALL, 3 books), (AUDIOBOOKS, 1 book)].
         */
        fun bookListFilteredBooks(books: List<Metadata>?): List<Pair<Filter, List<Metadata>>> =
            (books ?: emptyList()).let { books -> listOf(bookListFilters[0] to books, bookListFilters[1] to books.filter { it.hasAudiobook }) }
    }

    /**
     * Host callbacks: entering and leaving delete mode, the delete request with the selected
     * guids, and the new selection count after each change.
     */
    interface DeleteDelegate {
        fun onDidEnterDeleteMode()

        fun onDidExitDeleteMode()

        fun onDeleteItems(guids: List<Guid>)

        fun onDidUpdateSelection(selectedItemCount: Int)
    }

    /**
     * Acts only on a real change. Entering selects nothing by itself. Leaving clears the
     * selection, then notifies the delegate, then redraws the rows so their selection marks
     * disappear.
     */
    var inDeleteMode: Boolean = false
        set(value) {
            if (field != value) {
                field = value

                if (value) {
                    deleteDelegate?.onDidEnterDeleteMode()
                } else {
                    itemsToDelete.clear()
                    deleteDelegate?.onDidExitDeleteMode()
                    listViewAdapter?.notifyDataSetChanged()
                }
            }
        }

    val selectedItemCount: Int get() = itemsToDelete.size

    /**
     * Null before setupView and whenever exactly one filter is passed, because no selector
     * controller is created then.
     */
    val currentFilter: Filter? get() = bookTypeSelectorController?.currentSelection

    private var bookTypeSelectorController: FilterSelector? = null
    private var bookLists: List<Pair<Filter, List<Metadata>>>? = null
    private var listViewAdapter: BookListAdapter? = null
    private var listViewManager: RecyclerView.LayoutManager? = null
    /**
     * A set, so select-all after manual picks adds no duplicates.
     */
    private val itemsToDelete = mutableSetOf<Guid>()
    private val disposeBag = CompositeDisposable()
    private var segmentedControl: View? = null

    fun setupView(
        bookListView: RecyclerView,
        segmentedControl: RadioGroup,
        filters: List<Filter>,
        filterView: View? = null,
        filterUuid: UUID? = null,
        initialFilter: Filter? = null,
    ) {
        val itemWidthCalculator = BookListItemWidthCalculator(bookListView, BookListAdapter.ListType.VERTICAL)
        val layoutManager = DynamicColumnsGridLayoutManager(context)
        // The maximum column width is the measured item width plus padding, so the number of
        // columns depends on the list view's size.
        layoutManager.setMaxColumnWidth(itemWidthCalculator.itemWidthWithPadding)

        this.listViewManager = layoutManager
        this.segmentedControl = segmentedControl

        listViewAdapter =
            BookListAdapter(
                LayoutInflater.from(context),
                itemWidthCalculator = itemWidthCalculator,
                listType = listType,
                deleteDelegate = if (deleteDelegate != null) this else null,
                selectionListener = { openDetailFragment(it) },
            ).apply {
                // If lists arrived before setupView, the first pair's list is shown right away.
                setBooks(bookLists?.get(0)?.second)
            }

        bookListView.layoutManager = listViewManager
        bookListView.adapter = listViewAdapter
        bookListView.itemAnimator = null

        // More than 3 filters uses the list-view selector, and check throws IllegalStateException
        // unless filterView and filterUuid are given. Exactly 1 filter hides both controls and
        // creates no controller. Any other count uses the radio group.
        bookTypeSelectorController =
            if (filters.size > 3) {
                check(filterView != null)
                check(filterUuid != null)
                segmentedControl.visibility = View.GONE
                filterView.visibility = View.VISIBLE
                val controller =
                    FilterListViewSelectorController(
                        filterView = filterView,
                        uuid = filterUuid,
                    )
                controller.updateView()
                filterView.setOnClickListener {
                    controller.showSelectorView(filters)
                }
                controller
            } else if (filters.size == 1) {
                segmentedControl.visibility = View.GONE
                filterView?.visibility = View.GONE
                null
            } else {
                segmentedControl.visibility = View.VISIBLE
                filterView?.visibility = View.GONE
                FilterRadioGroupSelectorController(
                    radioGroup = segmentedControl,
                    selectionListener = this,
                    filters = filters,
                    initialFilter = initialFilter ?: currentFilter,
                )
            }

        // Redraws all rows whenever colors change. The subscription lives in disposeBag until
        // onDestroy.
        ColorProvider.colorsUpdated.subscribeBy(
            onNext = {
                listViewAdapter?.notifyDataSetChanged()
            },
        ).disposeIn(disposeBag)
    }

    /**
     * Scrolls to the top only when the caller's last known filter is non-null and differs from the
     * current one. For example, last ALL and current AUDIOBOOKS scrolls to the top, while last
     * null refreshes without scrolling.
     */
    fun setFilter(lastKnownFilter: Filter? = null) {
        bookTypeSelectorController?.verifyCurrentFilterSelection()

        currentFilter?.let { filter ->
            val userDidSwitchFilter = lastKnownFilter != null && lastKnownFilter != filter
            updateBookListViewForFilter(filter, userDidSwitchFilter)
        }
    }

    fun onBookListShouldUpdate(bookLists: List<Pair<Filter, List<Metadata>>>) {
        // At least two pairs are expected. With no selector controller the ALL list is shown.
        RAssert.assert(bookLists.size >= 2)
        this.bookLists = bookLists
        currentFilter?.let { filter ->
            updateBookListViewForFilter(filter, userDidSwitchFilter = false)
        } ?: run {
            updateBookListViewForFilter(Filter.ALL, userDidSwitchFilter = false)
        }
    }

    /**
     * Null if no lists were supplied yet or none is paired with this filter.
     */
    fun listForFilter(filter: Filter): List<Metadata>? = bookLists?.let { bookLists ->
        bookLists.firstOrNull { (it, _) -> it == filter }?.second
    }

    fun didPressSelectAllButton() {
        if (!inDeleteMode) {
            Log.warn { "Select all button pressed despite not being in edit mode." }
            return
        }

        Log.debug { "" }

        // Adds the guids of the current filter's list. Guids already selected stay selected.
        val currentFilter = this.currentFilter ?: return
        val listOfItems = listForFilter(currentFilter) ?: return

        listOfItems.forEach { book ->
            itemsToDelete.add(book.guid)
        }

        notifyDidUpdateSelection()
    }

    fun didPressDeleteButton() {
        if (!inDeleteMode) {
            Log.warn { "Delete button pressed despite not being in edit mode." }
            return
        }

        Log.debug { "" }

        // Hands over a snapshot of the selection. Neither the selection nor delete mode is changed
        // here.
        deleteDelegate?.onDeleteItems(itemsToDelete.toList())
    }

    fun onDestroy() {
        listViewAdapter?.onDestroy()
        // Leaves delete mode while the adapter and delegate are still reachable, so
        // onDidExitDeleteMode fires if delete mode was on.
        inDeleteMode = false
        listViewManager = null
        listViewAdapter = null
        segmentedControl = null
        (bookTypeSelectorController as? FilterRadioGroupSelectorController)?.onDestroyView()
        bookTypeSelectorController = null
        disposeBag.clear()
    }

    private fun updateBookListViewForFilter(
        filter: Filter,
        userDidSwitchFilter: Boolean,
    ) {
        var targetFilter = filter
        // If the selector is hidden because all books share one type, the ALL list is shown
        // whatever filter was asked for.
        if (hideFilterSelectorIfNeeded()) {
            targetFilter = Filter.ALL
        }
        val list = listForFilter(targetFilter)
        listViewAdapter?.setBooks(list)
        if (userDidSwitchFilter) {
            listViewManager?.scrollToPosition(0)
        }
    }

    // Hides the filter selector when all books are of a single type (only epub or only audio).
    private fun hideFilterSelectorIfNeeded(): Boolean {
        var filterChanged = false
        bookLists?.let { bookLists ->
            if (isUsingDefaultFilters()) {
                val allBooksFilter = bookLists[0]
                val list = allBooksFilter.second
                if (list.isEmpty()) return@let

                val allBooksAreEpubOnly = list.all { it.hasEpub && !it.hasAudio }
                val allBooksAreAudioOnly = list.all { it.hasAudio && !it.hasEpub }
                if (!allBooksAreEpubOnly && !allBooksAreAudioOnly) {
                    segmentedControl?.visibility = View.VISIBLE
                } else {
                    segmentedControl?.visibility = View.GONE
                    filterChanged = true
                }
            }
        }
        return filterChanged
    }

    /**
     * Compares filter lists by order, so [AUDIOBOOKS, ALL] does not count as default.
     */
    private fun isUsingDefaultFilters() = bookLists?.map { it.first } == bookListFilters && bookTypeSelectorController is FilterRadioGroupSelectorController

    // region SelectionListener

    override fun onSelectionDidChange(filter: Filter) {
        Log.debug { filter.toString() }

        // A change made by the user in the selector always scrolls back to the top.
        updateBookListViewForFilter(filter, true)
        selectionDidChangeListener?.invoke()
    }

    // endregion

    // region ListItemCallbacks

    override fun onDidSelectItem(guid: Guid) {
        Log.debug { guid.toString() }

        // Toggles the guid: tapping a selected book deselects it, and tapping an unselected one
        // selects it.
        if (itemsToDelete.contains(guid)) {
            itemsToDelete.remove(guid)
        } else {
            itemsToDelete.add(guid)
        }

        notifyDidUpdateSelection()
    }

    override fun onDidLongPressItem(guid: Guid) {
        Log.debug { guid.toString() }

        // A long press enters delete mode if needed and then toggles the pressed book. Once delete
        // mode is on, a long press acts like a tap.
        if (!inDeleteMode) {
            inDeleteMode = true
        }

        onDidSelectItem(guid)
    }

    override fun isInDeleteMode(): Boolean {
        return inDeleteMode
    }

    override fun isItemSelected(guid: Guid): Boolean {
        // Always false outside delete mode, even if guids are still in the set.
        return inDeleteMode && itemsToDelete.contains(guid)
    }

    /**
     * Reports the new count to the delegate and redraws every row so the selection marks match the
     * set.
     */
    private fun notifyDidUpdateSelection() {
        deleteDelegate?.onDidUpdateSelection(itemsToDelete.size)
        listViewAdapter?.notifyDataSetChanged()
    }

    // endregion
}
