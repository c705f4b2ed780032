/*
 * Turns the text of a search box into debounced searches against the shared search results
 * provider and shows the outcome as a book list, a no-results message or an initial background.
 * Typing, submitting and library updates all push the trimmed query into one subject. The pipeline
 * built in setupSearchObservable, on each onCreateView, narrows media kinds by the fragment
 * arguments and drops stale searches. latestResult is kept across view recreation so a new view
 * shows the background only if the last result was an invalid query. The subscription is cleared
 * in onDestroyView and disposed in onDestroy.
 */
package fi.selbenix.booklibraryui.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.FontProvider
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentSearchBinding
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.search.SearchResultsProvider
import fi.selbenix.booklibraryui.search.SearchResultsProvider.Result
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.DownloadError
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.utils.RichieErrorReporting
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.util.concurrent.TimeUnit

class SearchFragment : ActionBarUpdatingFragment() {

    /**
     * Stored in arguments by ordinal and read back through values(), so reordering these constants
     * changes what existing arguments mean.
     */
    enum class SearchMediaKind {
        ALL,
        BOOKS,
        MUSIC,
        PODCASTS
    }

    private var binding: BooklibraryuiFragmentSearchBinding? = null

    private var helper: BookListFragmentHelper? = null
    private var searchView: SearchView? = null
    private var showKeyboardOnResume: Boolean = false
    private val resultsProvider: ProviderSingleWrapper<SearchResultsProvider> = Provider.searchResultsProvider
    private val searchTextSubject = PublishSubject.create<String>()
    private val disposeBag = CompositeDisposable()
    /**
     * Starts as InvalidQuery so the first view shows the background; overwritten by every result
     * the subscription receives.
     */
    private var latestResult: Result = Result.InvalidQuery

    /**
     * Fragments created with a title show that title instead of the navigation search bar id.
     */
    override val actionBarId: Int? get() {
        return if (title != null) {
            null
        } else {
            R.id.booklibraryui_navigation_search
        }
    }

    override val actionBarTitle: String? get() {
        return title
    }

    override val isActionBarHidden: Boolean get() {
        return resources.getBoolean(R.bool.booklibraryui_hide_search_top_bar)
    }

    private val title: String?
        get() = arguments?.getString(KEY_TITLE, null)

    /**
     * Bundle.getInt gives 0 for a missing key, so a category search fragment, which has arguments
     * but no kind, resolves to values()[0], ALL; only null arguments reach the elvis fallback.
     */
    private val searchMediaKind: SearchMediaKind
        get() = arguments?.getInt(KEY_SEARCH_KIND)?.let { SearchMediaKind.values()[it] } ?: SearchMediaKind.ALL

    private val onlyBooksAndAudiobooksInBookSearch: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_only_books_and_audiobooks_in_all_books)

    private val categoryName: String?
        get() = arguments?.getString(KEY_CATEGORY_NAME)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = context ?: return
        helper = BookListFragmentHelper(
            context,
            BookCoverOverlayProvider.Type.SEARCH_LIST_ITEM
        )
        // Runs a search only if a library is already available; before onCreateView the search
        // view is null, so the pushed query is an empty string.
        Provider.bookLibrary.get()?.also(::onBookLibraryUpdated)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BooklibraryuiFragmentSearchBinding.inflate(inflater, container, false)
        this.helper?.setupView(
            binding.booklibraryBookListView.root,
            binding.fragmentSearchBookType.root,
            listOf(Filter.ALL)
        )
        searchView = configureSearchView(binding.fragmentSearchSearchView)
        // Subscribes anew for every created view; the previous subscription was cleared in
        // onDestroyView.
        setupSearchObservable()
        if (latestResult is Result.InvalidQuery) {
            showBackgroundView()
        }
        this.binding = binding
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        if (showKeyboardOnResume) {
            // Collapsing and then expanding the view makes it open its text field; the flag is
            // one-shot and reset below.
            searchView?.setIconified(true)
            searchView?.setIconified(false)
            showKeyboardOnResume = false
        }
    }

    override fun onDestroyView() {
        // clear rather than dispose, so the same bag can accept the subscription of a recreated
        // view.
        disposeBag.clear()
        helper?.onDestroy()
        searchView = null
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // dispose is final; the fragment never subscribes again after this.
        disposeBag.dispose()
        searchView?.clearFocus()
        super.onDestroy()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        performSearch()
    }

    internal fun setShowKeyboardOnResume() {
        showKeyboardOnResume = true
    }

    private fun configureSearchView(searchView: SearchView): SearchView {
        customizeSearchView(searchView)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting searches as well as typing, then takes focus off the field.
            override fun onQueryTextSubmit(query: String?): Boolean {
                performSearch()
                searchView.clearFocus()
                return true
            }

            // Fires on every keystroke; the debounce collapses bursts into one search.
            override fun onQueryTextChange(newText: String?): Boolean {
                performSearch()
                return true
            }
        })

        return searchView
    }

    private fun customizeSearchView(searchView: SearchView) {
        // Reaches the inner text field through the AppCompat id and falls back to the default
        // typeface when no search font is configured.
        val editText = searchView.findViewById<SearchView.SearchAutoComplete>(androidx.appcompat.R.id.search_src_text)
        editText.typeface = FontProvider.searchViewFont ?: Typeface.DEFAULT
    }

    private fun setupSearchObservable() {
        // Media kinds to search for, based on the fragment's search kind
        val searchFilterMediaKinds = when (searchMediaKind) {
            SearchMediaKind.ALL -> listOf(MediaKind.BOOK, MediaKind.ALBUM, MediaKind.PLAYLIST, MediaKind.PODCAST)
            SearchMediaKind.BOOKS -> listOf(MediaKind.BOOK)
            SearchMediaKind.MUSIC -> listOf(MediaKind.ALBUM, MediaKind.PLAYLIST)
            SearchMediaKind.PODCASTS -> listOf(MediaKind.PODCAST)
        }

        // Only text that stays unchanged for 500 ms passes, so typing "cat" quickly gives one
        // search, not three. switchMap drops a running search when a newer query arrives, so older
        // results cannot overwrite newer ones.
        val responses = searchTextSubject
            .debounce(500, TimeUnit.MILLISECONDS, UiScheduler.scheduler)
            .switchMap { query ->
                if (query.isNotBlank()) {
                    // Blank queries still go to the provider but leave no breadcrumbs.
                    RichieErrorReporting.addBreadcrumb("Search query: $query")
                    RichieErrorReporting.addBreadcrumb("Search kind filters: $searchFilterMediaKinds")
                }

                // Waits for the provider before searching; toObservable adapts the single for
                // switchMap.
                resultsProvider.single
                    .flatMap { it.search(query, searchFilterMediaKinds, categoryName) }
                    .toObservable()
            }

        // An error delivered to onError ends this subscription, so later queries show nothing
        // until a new view subscribes again.
        val subscription = responses.subscribeBy(
            onError = { handleError(it) },
            onNext = { result ->
                if (result is Result.Success) {
                    // A success equal to the last one, such as a library update rerunning the same
                    // query, skips redrawing the list.
                    if (result != latestResult) {
                        // On the "Books" tab we might only display eBooks and audiobooks
                        // (Feature is enabled by resources directive "only_books_and_audiobooks_in_all_books")
                        val filteredResults = if (searchMediaKind == SearchMediaKind.BOOKS && onlyBooksAndAudiobooksInBookSearch) {
                            // Removes podcasts only on the BOOKS kind with the resource flag set;
                            // other kinds show every result.
                            result.results.filter { !it.isPodcast }
                        } else {
                            result.results
                        }

                        displaySearchResults(filteredResults)
                    }
                } else if (result is Result.InvalidQuery) {
                    showBackgroundView()
                } else {
                    // Any result that is neither Success nor InvalidQuery is cast to Error;
                    // another result subtype would throw here.
                    handleError((result as Result.Error).error)
                }
                latestResult = result
            }
        )

        disposeBag.add(subscription)
    }

    private fun performSearch() {
        // Falls back to an empty string when there is no search view yet.
        val newSearchText = searchView?.query?.toString()?.trim() ?: ""
        searchTextSubject.onNext(newSearchText)
    }

    private fun displaySearchResults(books: List<Metadata>) {
        // Does nothing unless the binding and all three views exist, so results arriving without a
        // view are dropped.
        binding?.booklibraryBookListView?.root?.also { bookListView ->
            binding?.booklibraryuiSearchNoResults?.also { noResultsMessage ->
                binding?.booklibrarySearchInitialBackground?.root?.also { initialState ->
                    bookListView.scrollToPosition(0)

                    // An empty list hides the list and shows the no-results message; the initial
                    // background is hidden either way.
                    if (!books.isEmpty()) {
                        bookListView.visibility = View.VISIBLE
                        noResultsMessage.visibility = View.GONE
                    } else {
                        bookListView.visibility = View.GONE
                        noResultsMessage.visibility = View.VISIBLE
                    }
                    initialState.visibility = View.GONE

                    // Hands the books to the helper, which updates the list contents.
                    helper?.onBookListShouldUpdate(BookListFragmentHelper.bookListFilteredBooks(books))
                }
            }
        }
    }

    /**
     * Reverses displaySearchResults: only the initial background stays visible.
     */
    private fun showBackgroundView() {
        binding?.booklibraryBookListView?.root?.visibility = View.GONE
        binding?.booklibraryuiSearchNoResults?.visibility = View.GONE
        binding?.booklibrarySearchInitialBackground?.root?.visibility = View.VISIBLE
    }

    private fun handleError(error: Throwable) {
        Log.error(error)
        val context = context ?: return
        // DownloadError and IOException get the network message; every other error gets the
        // generic search message.
        val toastMessage = when (error) {
            is DownloadError, is IOException -> R.string.audiobooksNetworkError
            else -> R.string.booklibraryui_search_error
        }
        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show()
    }

    companion object {

        private const val KEY_TITLE = "title"
        private const val KEY_SEARCH_KIND = "searchkind"
        private const val KEY_CATEGORY_NAME = "categoryname"

        /**
         * Create a configured instance of [SearchFragment].
         *
         * @param title Search title, which will be shown in the action bar.
         * @param categoryName Name of the category this search should be restricted to.
         */
        fun categorySearchFragment(title: String, categoryName: String): SearchFragment = SearchFragment().apply {
            // No kind is stored, so searchMediaKind reads 0 and searches ALL kinds within the
            // category.
            arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_CATEGORY_NAME, categoryName)
            }
        }

        /**
         * Create a configured instance of [SearchFragment].
         *
         * @param title Search title, which will be shown in the action bar.
         * @param kind What kind of media should this search be restricted to.
         */
        fun kindSpecificSearchFragment(title: String, kind: SearchMediaKind): SearchFragment = SearchFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                // Stores the ordinal, which searchMediaKind maps back through values().
                putInt(KEY_SEARCH_KIND, kind.ordinal)
            }
        }

        /**
         * Create a configured `SearchFragment`.
         */
        fun topLevelFragment(): SearchFragment = SearchFragment()

    }
}
