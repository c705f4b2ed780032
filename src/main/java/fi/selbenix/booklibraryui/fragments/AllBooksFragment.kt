/*
 * Shows the library's book categories as a list, optionally split into groups that the user picks
 * with a segmented radio control. Category data comes from the shared categories provider, once in
 * onCreate and then as a stream subscribed in onCreateView. Each arrival goes through
 * updateCategories, which settles the selected group, rebuilds or hides the group control and
 * refreshes the adapter. Tapping a category or the search button opens another fragment in the
 * current library tab. onDestroyView nulls the view-bound fields and clears subscriptions, but the
 * disposable bag is disposed only in onDestroy, so it can be reused when the view is recreated.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.BookLibraryCategories
import fi.selbenix.booklibraryui.BooksInCategories
import fi.selbenix.booklibraryui.CategoryListIconProvider
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.adapters.AllBooksCategoryListAdapter
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.controllers.SegmentedControlController
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentAllBooksBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiSegmentedControlRadioButtonBinding
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.disposables.CompositeDisposable

class AllBooksFragment : ActionBarUpdatingFragment() {
    override val actionBarId = R.id.booklibraryui_navigation_all_books
    override val actionBarTitle: String? = null

    private val disposeBag = CompositeDisposable()
    private val bookLibraryCategories: ProviderSingleWrapper<BookLibraryCategories> = Provider.bookLibraryCategories
    private var binding: BooklibraryuiFragmentAllBooksBinding? = null
    private val categoryListIconProvider: CategoryListIconProvider? get() = Provider.categoryListIconProvider
    private var listView: RecyclerView? = null
    private var listViewManager: RecyclerView.LayoutManager? = null
    private var listViewAdapter: AllBooksCategoryListAdapter? = null
    private var segmentedControlController: SegmentedControlController? = null
    private var categories: BooksInCategories? = null
    /**
     * Starts blank; updateCategories replaces a blank or vanished group with the first available
     * group.
     */
    private var selectedGroup = ""

    private val showSearchButton: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_all_books_list_is_search)

    private val hideMusic: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_only_books_and_audiobooks_in_all_books)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If this runs before onCreateView, the binding and adapter are still null, so only
        // categories and selectedGroup are kept; onCreateView then seeds the adapter from them.
        bookLibraryCategories.get { it ->
            val booksInCategories = it.booksInCategories.value ?: BooksInCategories.empty()
            updateCategories(booksInCategories)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = BooklibraryuiFragmentAllBooksBinding.inflate(inflater, container, false)
        this.binding = binding

        listViewManager = LinearLayoutManager(context)
        // The adapter is seeded from any categories already received, so the list is not empty
        // while waiting for the stream.
        listViewAdapter = AllBooksCategoryListAdapter(LayoutInflater.from(context), categoryListIconProvider) { onCategorySelected(it) }
            .apply { setCategories(categories?.categories(selectedGroup)) }
        listView = binding.categoryListView.apply {
            setHasFixedSize(true)
            layoutManager = listViewManager
            adapter = listViewAdapter
        }

        // Subscribed once per view; each emission runs updateCategories, and onDestroyView clears
        // the subscription with the rest of the bag.
        bookLibraryCategories.single.toObservable()
            .flatMap { it.booksInCategories }
            .subscribeBy { booksInCategories -> updateCategories(booksInCategories) }
            .disposeIn(disposeBag)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (showSearchButton) {
            // The safe cast means a layout without this button, or with a non-ImageButton view,
            // silently shows no search button.
            val button = view.findViewById<View>(R.id.booklibraryui_action_bar_right_button) as? ImageButton
            button?.setImageResource(R.drawable.booklibraryui_search_button)
            button?.visibility = View.VISIBLE
            button?.setOnClickListener { onSearchButtonClicked() }
        }
        // Colours are read when rows bind, so a colour change redraws every row.
        ColorProvider.colorsUpdated
            .subscribeBy {
                listViewAdapter?.notifyDataSetChanged()
            }
            .disposeIn(disposeBag)
    }

    override fun onDestroyView() {
        listView = null
        listViewAdapter = null
        listViewManager = null
        binding = null
        segmentedControlController = null
        // clear disposes the current subscriptions but keeps the bag usable for the next
        // onCreateView; dispose in onDestroy would make later additions be disposed immediately.
        disposeBag.clear()

        super.onDestroyView()
    }

    override fun onDestroy() {
        disposeBag.dispose()

        super.onDestroy()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {}

    private fun updateCategories(booksInCategories: BooksInCategories) {
        categories = booksInCategories
        // The group survives only if it is non-blank, present in the new data and more groups than
        // one exist. Groups [A, B] with B selected keep B; groups [A] give A; no groups give a
        // blank group.
        selectedGroup = if (selectedGroup.isNotBlank() && booksInCategories.groups.size != 1 && booksInCategories.groups.contains(selectedGroup)) {
            selectedGroup
        } else {
            booksInCategories.groups.firstOrNull().orEmpty()
        }
        // The control appears only with two or more groups, which also guarantees allButtons is
        // non-empty in updateSegmentedControl.
        if (booksInCategories.groups.size > 1) {
            binding?.booklibrarySegmentedControl?.root?.visibility = View.VISIBLE
            updateSegmentedControl(binding?.booklibrarySegmentedControl?.root, booksInCategories)
        } else {
            binding?.booklibrarySegmentedControl?.root?.visibility = View.GONE
        }
        // A data update keeps the scroll position; only a group switch scrolls to the top.
        updateCategoryList(false)
    }

    private fun updateCategoryList(scrollToTop: Boolean) {
        // Returns quietly before any category data has arrived.
        val categories = this.categories ?: return

        listViewAdapter?.setCategories(categories.categories(selectedGroup))
        if (scrollToTop) {
            listViewManager?.scrollToPosition(0)
        }
    }

    private fun updateSegmentedControl(segmentedControl: RadioGroup?, booksInCategories: BooksInCategories) {
        if (segmentedControl == null) {
            return
        }
        // Old buttons are removed first so repeated updates do not stack duplicate buttons.
        segmentedControl.removeAllViews()

        val allButtons = booksInCategories.groups.map { group ->
            BooklibraryuiSegmentedControlRadioButtonBinding.inflate(layoutInflater, segmentedControl, false).root.apply {
                text = group
                segmentedControl.addView(this)
            }
        }
        // The initially checked button is the one whose text matches selectedGroup, otherwise the
        // first; picking a button switches group and scrolls the list to the top.
        segmentedControlController = SegmentedControlController(
            allButtons,
            allButtons.firstOrNull { selectedGroup == it.text.toString() } ?: allButtons.first(),
        ) { selectedButton ->
            selectedGroup = selectedButton.text.toString()
            updateCategoryList(true)
        }
    }

    private fun onCategorySelected(category: String) {
        Log.debug { category }
        // The category is looked up within the current group; if it is not found, nothing opens.
        this.categories?.category(selectedGroup, category)?.let { description ->
            openFragmentInCurrentBookLibraryTab(
                CompositionFragment.createCategoryFragment(category, description.compositionName, description.bookListName)
            )
        }
    }

    private fun onSearchButtonClicked() {
        val title = getString(R.string.booklibraryui_title_search)
        openFragmentInCurrentBookLibraryTab(searchFragment(title))
    }

    /**
     * The boolean resource restricts search to the BOOKS kind; otherwise every kind is searched.
     */
    private fun searchFragment(title: String): SearchFragment =
        if (hideMusic) {
            SearchFragment.kindSpecificSearchFragment(title, SearchFragment.SearchMediaKind.BOOKS)
        } else {
            SearchFragment.kindSpecificSearchFragment(title, SearchFragment.SearchMediaKind.ALL)
        }
}
