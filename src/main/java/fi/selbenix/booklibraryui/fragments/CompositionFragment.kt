/*
 * Shows one content composition as a scrolling grid, choosing which composition to load from its
 * arguments bundle: an explicit name, or the featured or podcasts tab's entry in the appconfig. A
 * load goes from the composition provider to a composition, then to view model emissions from the
 * view model provider, and each one is handed to the list adapter. setViewVisibility switches
 * among the list, loading and error overlays. Load subscriptions live in one bag and view-bound
 * ones in another. If the view is destroyed while a load runs, the load is dropped and started
 * again when the next view is created.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.BookListItemWidthCalculator
import fi.selbenix.booklibraryui.DynamicColumnsGridLayoutManager
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.adapters.CompositionListAdapter
import fi.selbenix.booklibraryui.analytics.EventLoggingHelper
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentCompositionBinding
import fi.selbenix.booklibraryui.feed.CompositionProvider
import fi.selbenix.booklibraryui.feed.SourcePreference
import fi.selbenix.booklibraryui.feed.ViewState
import fi.selbenix.booklibraryui.fragments.details.openDetailFragment
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModel
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModelProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.common.utils.RichieErrorReporting
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class CompositionFragment : ActionBarUpdatingFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; setViewVisibility returns early while
     * it is null, so late load results do not touch a dead view.
     */
    private var binding: BooklibraryuiFragmentCompositionBinding? = null
    private val compositionProvider: ProviderSingleWrapper<CompositionProvider> = Provider.compositionProvider
    private val appconfigStore: ProviderSingleWrapper<AppconfigStore<BooksConfig>> = Provider.appconfigStore
    private val viewModelProvider: CompositionViewModelProvider = CompositionViewModelProvider()
    /**
     * Holds at most one load subscription, because createViewModel clears it before adding the new
     * one.
     */
    private val viewModelDisposeBag: CompositeDisposable = CompositeDisposable()
    private val bookLibraryController = Provider.bookLibraryController

    /**
     * Subscriptions tied to the current view (color updates); cleared when the view is destroyed,
     * disposed with the fragment.
     */
    private val viewLifecycleDisposeBag: CompositeDisposable = CompositeDisposable()
    /**
     * Set when onDestroyView cancels a load; onViewCreated checks it and restarts the load for the
     * new view.
     */
    private var isViewModelLoadDropped: Boolean = false

    private var listView: RecyclerView? = null
    private var listViewAdapter: CompositionListAdapter? = null
    private var listViewManager: GridLayoutManager? = null
    private var bookListItemWidthCalculator: BookListItemWidthCalculator? = null

    override val actionBarId: Int?
        get() {
            // Bundle.getInt returns 0 when the key is absent, so this is null only when arguments
            // are null; category fragments, which put no id, get 0.
            return arguments?.getInt("actionbarid")
        }

    override val actionBarTitle: String?
        get() {
            // The category title wins; the "title" key is read as a fallback, though none of the
            // factories below put it.
            return arguments?.getString("category") ?: arguments?.getString("title")
        }

    override val isActionBarHidden: Boolean
        get() {
            // The action bar is hidden exactly when the featured logo is shown in the list header
            // instead.
            return showLogo
        }

    private val category: String?
        get() {
            return arguments?.getString("category")
        }

    private val compositionName: String?
        get() {
            return arguments?.getString("compositionname")
        }

    private val isFeaturedFragment: Boolean
        get() {
            return when (actionBarId) {
                Tab.FEATURED.id -> true
                else -> false
            }
        }

    private val isPodcastsFragment: Boolean
        get() {
            return when (actionBarId) {
                Tab.PODCASTS.id -> true
                else -> false
            }
        }

    private val isMusicFragment: Boolean
        get() =
            when (actionBarId) {
                Tab.MUSIC.id -> true
                else -> false
            }

    private val showLogo: Boolean
        get() {
            // Both the featured tab and the resource flag are needed; updateHeader and the
            // actionBarUpdated collection depend on this value.
            return isFeaturedFragment && resources.getBoolean(R.bool.booklibraryui_show_featured_logo)
        }

    /**
     * Category, music and podcasts screens get a search button, and only when the resource flag
     * enables it.
     */
    private val showSearchButton: Boolean
        get() = (category != null || isMusicFragment || isPodcastsFragment)
                && resources.getBoolean(
            R.bool.booklibraryui_search_button_in_composition_category
        )

    private val bookListNameForSearch: String?
        get() = arguments?.getString("booklistname")

    private val showPodcastItemsInFeatured: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_show_podcast_items_in_featured)

    private val alternateColorsInPodcastList: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_alternate_colors_in_podcast_list)

    override fun onCreate(savedInstanceState: Bundle?) {
        // A load starts here only when the book library is already available.
        super.onCreate(savedInstanceState)

        val bookLibrary = Provider.bookLibrary.get()
        if (bookLibrary != null) {
            onBookLibraryUpdated(bookLibrary)
        }

        category?.let {
            // Logged once per fragment creation, not on every view recreation.
            EventLoggingHelper.didOpenCategory(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BooklibraryuiFragmentCompositionBinding.inflate(inflater, container, false)
        this.binding = binding

        val bookListItemWidthCalculator = BookListItemWidthCalculator(
            view = binding.booklibraryuiCompositionView,
            listType = BookListAdapter.ListType.VERTICAL
        )

        // The column width limit comes from the item width including padding, so items and columns
        // stay in step.
        val listViewManager = DynamicColumnsGridLayoutManager(context)
        listViewManager.setMaxColumnWidth(bookListItemWidthCalculator.itemWidthWithPadding)
        listViewManager.setSpanSizeLookup(spanSizeLookup)
        this.listViewManager = listViewManager

        val viewConfiguration = viewConfiguration()
        val listViewAdapter = CompositionListAdapter(
            layoutInflater = inflater,
            listener = adapterListener,
            bookListItemWidthCalculator = bookListItemWidthCalculator,
            viewConfiguration = viewConfiguration,
            featuredHeaderViewUpdater = bookLibraryController.get()?.featuredHeaderViewUpdater
        )
        this.listViewAdapter = listViewAdapter

        // A view model kept by the provider from an earlier view is shown at once; otherwise the
        // loading overlay stays until a load emits.
        viewModelProvider.viewModel.let { viewModel ->
            when (viewModel) {
                null -> setViewVisibility(ViewState.LOADING)
                else -> setContentVisible(viewModel)
            }
        }

        this.bookListItemWidthCalculator = bookListItemWidthCalculator

        val listView = binding.booklibraryuiCompositionView
        listView.layoutManager = listViewManager
        listView.adapter = listViewAdapter
        listView.isNestedScrollingEnabled = false

        this.listView = listView

        if (showLogo) {
            // Each actionBarUpdated emission refreshes the logo header; collection stops with the
            // view lifecycle scope.
            viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
                bookLibraryController.single.valueOrThrow().actionBarUpdated.onEach {
                    updateHeader()
                }.launchIn(this)
            }
        }

        binding.booklibraryuiCompositionLoadingError.booklibraryuiLoadingErrorOverlayRetryButton.setOnClickListener {
            retryLoadingContent()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Color changes rebind every item, since the adapter reads colors while binding.
        ColorProvider.colorsUpdated.subscribeBy(
            onNext = { listViewAdapter?.notifyDataSetChanged() }
        ).disposeIn(viewLifecycleDisposeBag)

        // Restarts the load that onDestroyView cancelled, if the book library is available by now.
        if (isViewModelLoadDropped) {
            isViewModelLoadDropped = false
            Provider.bookLibrary.get()?.let { onBookLibraryUpdated(it) }
        }

        if (showSearchButton) {
            (view.findViewById<View>(R.id.booklibraryui_action_bar_right_button) as? ImageButton)?.apply {
                setImageResource(R.drawable.booklibraryui_search_button)
                visibility = View.VISIBLE
                setOnClickListener { onSearchButtonClicked() }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // compositionName() may be null, in which case the breadcrumb reads "Composition name:
        // null".
        val message = "Composition name: ${compositionName()}"
        RichieErrorReporting.addBreadcrumb(message)
    }

    override fun onDestroyView() {
        // References are released in reverse of creation, so the destroyed view is not kept alive
        // while the fragment lives on.
        bookListItemWidthCalculator?.onDestroy()
        bookListItemWidthCalculator = null

        listView = null
        listViewAdapter = null
        listViewManager = null

        binding = null

        // clear() rather than dispose() because the fragment can outlive its view and get a new
        // one; a load still running when the view goes away is dropped with it and started again
        // with the next view.
        viewModelDisposeBag.clear()
        isViewModelLoadDropped = true
        viewLifecycleDisposeBag.clear()

        super.onDestroyView()
    }

    override fun onDestroy() {
        // Final disposal; the bags cannot be reused after this, unlike the clear() calls in
        // onDestroyView.
        viewModelDisposeBag.dispose()
        viewLifecycleDisposeBag.dispose()

        super.onDestroy()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        createViewModel()
    }

    /**
     * Derives the load options from the fragment kind. Category screen: podcast items on, NETWORK,
     * composition not kept in memory. Featured screen with no override: LOCAL, kept in memory,
     * podcast items only when the featured flag is set. A retry's NETWORK override has no effect
     * on category screens, which are NETWORK already.
     */
    private fun createViewModel(sourcePreferenceOverride: SourcePreference? = null) {
        // Returns without loading when no name resolves, for example a featured tab whose
        // appconfig is not loaded yet; the view then stays in LOADING.
        val compositionName = compositionName() ?: return
        val category = category

        val showPodcastItems = when {
            category != null -> true
            isFeaturedFragment && showPodcastItemsInFeatured -> true
            isPodcastsFragment -> true
            else -> false
        }

        val sourcePreference = when {
            category != null -> SourcePreference.NETWORK
            else -> sourcePreferenceOverride ?: SourcePreference.LOCAL
        }

        createViewModel(
            compositionName,
            showPodcastItems,
            sourcePreference,
            keepCompositionInMemory = category == null
        )
    }

    // Explicit composition name first, otherwise the tab's entry in the appconfig content compositions.
    private fun compositionName(): String? {
        val appconfig = appconfigStore.get()?.appconfig
        return when {
            compositionName != null -> compositionName
            // Featured uses index 0 and podcasts index 1; getOrNull yields null for a shorter list
            // instead of throwing.
            isFeaturedFragment -> appconfig?.appContentCompositions?.getOrNull(0)
            isPodcastsFragment -> appconfig?.appContentCompositions?.getOrNull(1)
            else -> null
        }
    }

    private fun viewConfiguration(): CompositionListAdapter.CompositionViewConfiguration? {
        // All four podcast list colors must be set in ColorProvider before this runs, or the !!
        // throws.
        return if (isPodcastsFragment && alternateColorsInPodcastList) {
            CompositionListAdapter.CompositionViewConfiguration(
                mainTextColor = ColorProvider.podcastListMainTextColor!!,
                mainBackgroundColor = ColorProvider.podcastListMainBackgroundColor!!,
                alternateTextColor = ColorProvider.podcastListAlternateTextColor!!,
                alternateBackgroundColor = ColorProvider.podcastListAlternateBackgroundColor!!,
                shouldShowItemTitleAndBookListTitle = false
            )
        } else {
            null
        }
    }

    /**
     * Composition provider, then composition, then view model: each view model emission replaces
     * the adapter's content. On error the name's stored etag is cleared, and the error overlay
     * appears only if nothing has been shown yet, so existing content stays visible after a failed
     * refresh.
     */
    private fun createViewModel(
        compositionName: String,
        isPodcastItemEnabled: Boolean = false,
        sourcePreference: SourcePreference = SourcePreference.LOCAL,
        keepCompositionInMemory: Boolean
    ) {
        // Cancels any running load so only the latest request can update the view.
        viewModelDisposeBag.clear()

        val disposable = compositionProvider.single
            .flatMap {
                // The overload's own parameter shadows the compositionName property here; the
                // error handler calls the resolving function instead.
                it.composition(compositionName, sourcePreference, keepCompositionInMemory)
            }
            .toObservable()
            .flatMap {
                viewModelProvider.viewModel(it, isPodcastItemEnabled, showLogo)
            }
            .subscribeBy(
                onNext = { setContentVisible(it) },
                onError = {
                    Log.warn(it)

                    compositionName()?.let { name ->
                        compositionProvider.get()?.clearEtag(name)
                    }

                    if (listViewAdapter?.viewModel == null) {
                        setViewVisibility(ViewState.ERROR)
                    }
                }
            )
        viewModelDisposeBag.add(disposable)
    }

    private fun setContentVisible(compositionViewModel: CompositionViewModel) {
        // The adapter is null when there is no view; the content state is still requested, and
        // setViewVisibility ignores it.
        listViewAdapter?.viewModel = compositionViewModel
        setViewVisibility(ViewState.CONTENT)
    }

    /**
     * Exactly one of the three layers is visible after each call.
     */
    private fun setViewVisibility(state: ViewState) {
        val binding = binding ?: return
        when (state) {
            ViewState.CONTENT -> {
                binding.booklibraryuiCompositionView.visibility = View.VISIBLE
                binding.booklibraryuiCompositionLoading.root.visibility = View.GONE
                binding.booklibraryuiCompositionLoadingError.root.visibility = View.GONE
            }
            ViewState.LOADING -> {
                binding.booklibraryuiCompositionView.visibility = View.GONE
                binding.booklibraryuiCompositionLoading.root.visibility = View.VISIBLE
                binding.booklibraryuiCompositionLoadingError.root.visibility = View.GONE
            }
            ViewState.ERROR -> {
                binding.booklibraryuiCompositionView.visibility = View.GONE
                binding.booklibraryuiCompositionLoading.root.visibility = View.GONE
                binding.booklibraryuiCompositionLoadingError.root.visibility = View.VISIBLE
            }
        }
    }

    private fun retryLoadingContent() {
        // Shows loading first, because the error overlay would otherwise stay up until the network
        // load emits.
        setViewVisibility(ViewState.LOADING)
        createViewModel(sourcePreferenceOverride = SourcePreference.NETWORK)
    }

    /**
     * Inline books take one column; every other item spans the full row. With spanCount 3, a
     * header takes 3 spans and books sit three per row. With no view model, every position gets
     * the full row.
     */
    private val spanSizeLookup: GridLayoutManager.SpanSizeLookup =
        object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Reads the provider's view model, not the adapter's, so both are expected to hold
                // the same item list.
                val item = viewModelProvider.viewModel?.items?.get(position)
                val type = item?.type
                return when (type == CompositionViewModel.Item.Type.INLINE_BOOK) {
                    true -> 1
                    false -> listViewManager?.spanCount ?: 1
                }
            }
        }

    internal fun updateHeader() {
        if (showLogo) {
            // Position 0 is taken to be the logo header.
            listViewAdapter?.notifyItemChanged(0)
        }
    }

    private val adapterListener = object : CompositionListAdapter.Listener {
        override fun onBookSelected(metadata: Metadata) {
            openDetailFragment(metadata)
        }

        override fun onPodcastSelected(title: String, books: List<Guid>?, podcastId: Guid?) {
            // A book list takes precedence over a podcast id; with neither, a warning is logged
            // and nothing opens.
            val fragment = when {
                books != null -> PodcastListFragment.createPodcastListFragment(title, books)
                podcastId != null -> PodcastFragment.createPodcastFragment(title, podcastId)
                else -> {
                    Log.warn { "No books or podcast id given" }
                    return
                }
            }
            openFragmentInCurrentBookLibraryTab(fragment)
        }

        override fun onBookListSelected(bookListName: String, title: String) {
            // Passes this screen's resolved composition name and category on to the book list
            // screen.
            openFragmentInCurrentBookLibraryTab(BookListFragment.createFragment(bookListName, title, compositionName(), category))
        }
    }

    private fun onSearchButtonClicked() {
        when {
            // A category search also needs the book list name argument; without it the button does
            // nothing.
            category != null -> {
                bookListNameForSearch?.let { bookListNameForSearch ->
                    val fragment = SearchFragment.categorySearchFragment(category.orEmpty(), bookListNameForSearch)
                    openFragmentInCurrentBookLibraryTab(fragment)
                }
            }
            isMusicFragment -> {
                val hint = resources.getString(R.string.booklibraryui_title_search)
                val fragment = SearchFragment.kindSpecificSearchFragment(hint, SearchFragment.SearchMediaKind.MUSIC)
                openFragmentInCurrentBookLibraryTab(fragment)
            }
            isPodcastsFragment -> {
                val hint = resources.getString(R.string.booklibraryui_title_search)
                val fragment = SearchFragment.kindSpecificSearchFragment(hint, SearchFragment.SearchMediaKind.PODCASTS)
                openFragmentInCurrentBookLibraryTab(fragment)
            }
        }
    }

    companion object {
        fun createCategoryFragment(categoryTitle: String, categoryCompositionName: String, bookListName: String?): CompositionFragment {
            return CompositionFragment().apply {
                arguments = Bundle().apply {
                    putString("category", categoryTitle)
                    putString("compositionname", categoryCompositionName)
                    bookListName?.let { putString("booklistname", it) }
                }
            }
        }

        fun createMusicFragment(): CompositionFragment {
            return CompositionFragment().apply {
                arguments = Bundle().apply {
                    // The music tab uses a fixed composition name, while featured and podcasts
                    // resolve theirs from the appconfig.
                    putString("compositionname", "_music")
                    putInt("actionbarid", Tab.MUSIC.id)
                }
            }
        }

        fun createFeaturedFragment(): CompositionFragment {
            return CompositionFragment().apply {
                arguments = Bundle().apply {
                    // Only the tab id is set, so compositionName() falls back to the appconfig
                    // entry and showLogo may hide the action bar.
                    putInt("actionbarid", Tab.FEATURED.id)
                }
            }
        }

        fun createPodcastsFragment(): CompositionFragment {
            return CompositionFragment().apply {
                arguments = Bundle().apply {
                    putInt("actionbarid", Tab.PODCASTS.id)
                }
            }
        }
    }
}
