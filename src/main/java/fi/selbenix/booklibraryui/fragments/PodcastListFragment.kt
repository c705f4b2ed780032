/*
 * Shows a podcast's items as a grid of book entries, limited to the GUIDs passed in the fragment
 * arguments, with a radio-group filter for choosing between all items and audio-only items.
 * createPodcastListFragment stores the title and GUIDs as arguments, and onCreate reads them back.
 * onCreateView builds the grid, the adapter and the filter controller, then updateBooks loads the
 * metadata and keeps both the full list and the audio subset. Both filter changes and library
 * updates end in setBookType, which hands the chosen list to the adapter. onDestroyView clears the
 * view references and disposes the color subscription.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.BookListItemWidthCalculator
import fi.selbenix.booklibraryui.DynamicColumnsGridLayoutManager
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.controllers.FilterRadioGroupSelectorController
import fi.selbenix.booklibraryui.controllers.FilterSelector
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookListBinding
import fi.selbenix.booklibraryui.fragments.details.openDetailFragment
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

internal class PodcastListFragment : ActionBarUpdatingFragment(), FilterSelector.SelectionListener {

    private val contentProvider = Provider.appContentProvider
    private val disposeBag = CompositeDisposable()

    private var listView: RecyclerView? = null
    private var segmentedControl: RadioGroup? = null

    private var listViewManager: RecyclerView.LayoutManager? = null
    private var listViewAdapter: BookListAdapter? = null

    private var bookGuids: List<Guid>? = null
    private var podcastTitle: String? = null

    private var books: List<Metadata>? = null
    private var audiobooks: List<Metadata>? = null
    private var currentFilter: Filter? = null

    private var bookTypeSelectorController: FilterRadioGroupSelectorController? = null

    override val actionBarTitle: String?
        get() = podcastTitle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        podcastTitle = arguments?.getString(ARGUMENT_PODCAST_TITLE)

        // Entries for which Guid.newGuid returns null are dropped by mapNotNull, so this list can
        // be shorter than the strings that were stored.
        bookGuids = arguments?.getStringArrayList(ARGUMENT_BOOK_GUIDS)
            ?.mapNotNull { Guid.newGuid(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BooklibraryuiFragmentBookListBinding.inflate(inflater, container, false)

        listView = binding.booklibraryBookListView.root.also { listView ->
            val itemWidthCalculator = BookListItemWidthCalculator(listView, BookListAdapter.ListType.VERTICAL)
            // The grid's column width is capped at the width one item needs, including its
            // padding.
            listViewManager = DynamicColumnsGridLayoutManager(context).also { layoutManager ->
                layoutManager.setMaxColumnWidth(itemWidthCalculator.itemWidthWithPadding)
            }

            listViewAdapter = BookListAdapter(
                layoutInflater = LayoutInflater.from(context),
                itemWidthCalculator = itemWidthCalculator,
                listType = BookCoverOverlayProvider.Type.PODCAST_LIST_ITEM,
                selectionListener = { openDetailFragment(it) }
            )

            listView.layoutManager = listViewManager
            listView.adapter = listViewAdapter
        }

        segmentedControl = binding.fragmentLibraryBookType.root.also { segmentedControl ->
            bookTypeSelectorController = FilterRadioGroupSelectorController(
                radioGroup = segmentedControl,
                selectionListener = this,
                filters = BookListFragmentHelper.bookListFilters
            )
        }

        // This runs only after the adapter and the radio group are assigned, because the load
        // callback updates them through nullable references and does nothing while they are null.
        updateBooks()

        // Redraws every bound item when colors change. The subscription is held in disposeBag and
        // ends in onDestroyView.
        ColorProvider.colorsUpdated.subscribeBy {
            listViewAdapter?.notifyDataSetChanged()
        }.disposeIn(disposeBag)

        return binding.root
    }

    override fun onDestroyView() {
        listViewManager = null
        listViewAdapter = null
        listView = null
        segmentedControl = null

        bookTypeSelectorController?.onDestroyView()
        bookTypeSelectorController = null

        // clear() disposes the subscriptions but leaves the bag usable, so a later onCreateView on
        // the same fragment can add to it again.
        disposeBag.clear()

        super.onDestroyView()
    }

    /**
     * Re-queries the same GUIDs so the list reflects changes in the library.
     */
    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        updateBooks()
    }

    override fun onSelectionDidChange(filter: Filter) {
        Log.debug { "$filter" }
        // The choice is remembered so that a reload in updateBooks keeps it while the list still
        // mixes types.
        currentFilter = filter
        setBookType(filter)
    }

    private fun updateBooks(): Disposable {
        return contentProvider.single
            .flatMap { appContentProvider ->
                appContentProvider.itemMetadata(bookGuids ?: emptyList())
            }
            .subscribeBy { items ->
                books = items
                audiobooks = items.filter { it.hasAudio }

                // all() is true for an empty list, so an empty result hides the selector. For
                // example, one audio-only item and one epub-only item make both flags false, so
                // the selector stays visible.
                val hasAudiobooks = items.all { it.hasAudio && !it.hasEpub }

                val hasEBooks = items.all { it.hasEpub && !it.hasAudio }

                // The type selector is only shown when the list mixes book types
                if (hasAudiobooks || hasEBooks) {
                    segmentedControl?.visibility = View.GONE
                    // The filter is reset to ALL when the selector is hidden, so an earlier choice
                    // cannot hide items while there is no control left to change it.
                    currentFilter = Filter.ALL
                } else {
                    segmentedControl?.visibility = View.VISIBLE
                }

                // Falls back to ALL before the user has picked any filter.
                setBookType(currentFilter ?: Filter.ALL)
            }
    }

    private fun setBookType(filter: Filter) {
        // Any filter other than ALL or AUDIOBOOKS gives null, and that null is passed on to the
        // adapter.
        val items = when (filter) {
            Filter.ALL -> books
            Filter.AUDIOBOOKS -> audiobooks
            else -> null
        }

        setBooks(items)
    }

    private fun setBooks(books: List<Metadata>?) {
        listViewAdapter?.setBooks(books)
        // Returns the view to the first item after each list swap.
        listViewManager?.scrollToPosition(0)
    }

    override val actionBarId: Int? = null

    companion object {
        private const val ARGUMENT_PODCAST_TITLE = "podcasttitle"
        private const val ARGUMENT_BOOK_GUIDS = "bookguids"

        /**
         * The GUIDs are stored as strings because the Bundle holds a string list, and onCreate
         * parses them back into Guid values.
         */
        fun createPodcastListFragment(title: String, guids: List<Guid>) = PodcastListFragment().apply {
            arguments = Bundle().apply {
                putString(ARGUMENT_PODCAST_TITLE, title)
                putStringArrayList(ARGUMENT_BOOK_GUIDS, ArrayList(guids.map { it.toString() }))
            }
        }
    }
}
