/*
 * Lists the filters it is given, each with its number of matching items, and stores a tap as the
 * selection of the selector that opened it before popping itself off the back stack. Its arguments
 * carry the filters and the current selection as enum ordinals, plus the selector's UUID, and
 * onCreate unpacks them before onCreateView uses them. Counts come from zipping the library filter
 * controller with the playlist store, and onBookLibraryUpdated computes them again. Every
 * subscription goes into disposeBag, which is cleared when the view is destroyed.
 */
package fi.selbenix.booklibraryui.controllers

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentFilterBinding
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.RAssert
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.CompatUtils
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.util.UUID

class FilterSelectorFragment : ActionBarUpdatingFragment() {

    private val filterController: ProviderSingleWrapper<LibraryFilterController> = Provider.libraryFilterController
    private val playlistStore: ProviderSingleWrapper<Optional<PlaylistStore>> = Provider.playlistStore
    private val disposeBag = CompositeDisposable()

    /**
     * Set once in onCreate; while it is null, onBookLibraryUpdated does nothing.
     */
    private var filters: List<Filter>? = null

    private var selectionUuid: UUID? = null

    private var currentSelection: Filter? = null

    private var listView: RecyclerView? = null
    private var listViewManager: RecyclerView.LayoutManager? = null
    private var listViewAdapter: FilterSelectorListAdapter? = null

    override val actionBarTitle: String?
        get() = context?.resources?.getString(R.string.booklibraryui_title_library)

    override val actionBarId: Int?
        get() = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RAssert.assert(arguments != null)
        // Ordinals are turned back into filters by index into Filter.values(), so create and this
        // line must see the same enum order.
        filters = arguments?.getIntArray(KEY_FILTERS)?.map { Filter.values()[it] }
        selectionUuid = arguments?.let {
            // From TIRAMISU on, the typed getSerializable overload is used. Older versions use the
            // untyped call with a safe cast, so a missing or mistyped value gives null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(
                    KEY_SELECTION_UUID,
                    UUID::class.java,
                )
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable(KEY_SELECTION_UUID) as? UUID
            }
        }
        // A missing key makes getInt return 0, and missing arguments fall back to 0, so both cases
        // select the first Filter constant.
        currentSelection = Filter.values()[arguments?.getInt(KEY_CURRENT_SELECTION) ?: 0]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BooklibraryuiFragmentFilterBinding.inflate(inflater, container, false)

        listViewManager = LinearLayoutManager(context)

        val viewAdapter = FilterSelectorListAdapter(inflater) { didSelectFilter(it) }
        listViewAdapter = viewAdapter

        val listView = binding.booklibraryuiFilterList
        listView.setHasFixedSize(true)
        listView.layoutManager = listViewManager
        listView.adapter = viewAdapter
        this.listView = listView

        // Fills the list right away when a library is already present, instead of waiting for an
        // update.
        Provider.bookLibrary.get()?.let { onBookLibraryUpdated(it) }

        // Rebinds every row when colors change, because the adapter reads ColorProvider colors
        // while binding.
        ColorProvider.colorsUpdated.subscribeBy {
            listViewAdapter?.notifyDataSetChanged()
        }.disposeIn(disposeBag)

        return binding.root
    }

    override fun onDestroyView() {
        listView = null
        listViewAdapter = null
        listViewManager = null

        // clear, unlike dispose, leaves the bag usable if the view is created again.
        disposeBag.clear()
        super.onDestroyView()
    }

    /**
     * The zip waits for both the filter controller and the playlist store. Because apply itself
     * returns a Single, flatMap unwraps it. Each result pair is then reduced to its filter and the
     * size of its second element before the adapter is refilled.
     */
    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        filters?.let { filters ->
            Single
                .zip(
                    filterController.single,
                    playlistStore.single,
                ) { controller: LibraryFilterController, playlistStore: fi.selbenix.common.Optional<PlaylistStore> ->
                    controller.apply(filters, bookLibrary, playlistStore.value)
                }
                .flatMap { it }
                .subscribeBy { filterCounts ->
                    listViewAdapter?.setFilters(filterCounts.map { it.first to it.second.size }, currentSelection ?: Filter.ALL)
                }.disposeIn(disposeBag)
        }
    }

    /**
     * Without a UUID the tap only closes the screen, and nothing is stored.
     */
    private fun didSelectFilter(filter: Filter) {
        val uuid = selectionUuid
        if (uuid != null) {
            FilterListViewSelectorController.selections.put(uuid, filter)
        }
        // A failure to pop the back stack is logged and does not propagate.
        try {
            CompatUtils.getCompatFragmentManager(this)?.popBackStack()
        } catch (t: Throwable) {
            Log.warn(t)
        }
    }

    companion object {
        private const val KEY_FILTERS = "filters"
        private const val KEY_SELECTION_UUID = "selectionuuid"
        private const val KEY_CURRENT_SELECTION = "currentselection"

        fun create(filters: List<Filter>, selectionUuid: UUID, currentSelection: Filter): FilterSelectorFragment {
            val fragment = FilterSelectorFragment()
            val bundle = Bundle()
            // These literal keys match the KEY constants that onCreate reads.
            bundle.putIntArray("filters", filters.map { it.ordinal }.toIntArray())
            bundle.putSerializable("selectionuuid", selectionUuid)
            bundle.putInt("currentselection", currentSelection.ordinal)
            fragment.arguments = bundle
            return fragment
        }
    }
}
