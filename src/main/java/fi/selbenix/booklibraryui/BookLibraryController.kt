/*
 * Runs the book library: a one-per-process controller whose constructor builds the core stores and
 * publishes them in shared Provider slots, plus a helper that opens a fragment in that
 * controller's current tab. start() applies the cached appconfig, loads the library and calls
 * refreshContent, which downloads a fresh appconfig and runs the configure methods; most of them
 * create their service once and later only update its URL or config. The app content download then
 * sets contentState to ready or failed, weighing any Editions init token. showLibraryInView and
 * onDestroyView bracket the view controller, and without it the view calls do nothing.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.analytics.AnalyticsLogger
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.analytics.BookLibraryAnalytics
import fi.selbenix.booklibraryui.analytics.BooksAnalyticsEventForwarder
import fi.selbenix.booklibraryui.analytics.BooksAnalyticsEventListener
import fi.selbenix.booklibraryui.analytics.BooksMultiAnalytics
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.ColorStateListProvider
import fi.selbenix.booklibraryui.binding.DataBindingValueProvider
import fi.selbenix.booklibraryui.binding.DefaultFontProvider
import fi.selbenix.booklibraryui.binding.DrawableProvider
import fi.selbenix.booklibraryui.binding.FontProvider
import fi.selbenix.booklibraryui.controllers.BookLoadingController
import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.controllers.EpubPositionProvider
import fi.selbenix.booklibraryui.controllers.LibraryFilterController
import fi.selbenix.booklibraryui.controllers.ListeningPositionController
import fi.selbenix.booklibraryui.entitlements.BookOpeningAccessCheck
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.CompositionProvider
import fi.selbenix.booklibraryui.feed.PodcastProvider
import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.booklibraryui.feed.RecommendationsSerializer
import fi.selbenix.booklibraryui.feed.RemoteMetadataProvider
import fi.selbenix.booklibraryui.feed.SourcePreference
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.imageloading.createPicasso
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.EditionsBooksContext
import fi.selbenix.booklibraryui.library.EditionsInitToken
import fi.selbenix.booklibraryui.library.LocalItemStore
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.booklibraryui.model.ItemProvider
import fi.selbenix.booklibraryui.model.ReadingListHost
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.playlists.PlaylistsAudiobooksGateway
import fi.selbenix.booklibraryui.playlists.PlaylistsDiskStore
import fi.selbenix.booklibraryui.playlists.PlaylistsNetworking
import fi.selbenix.booklibraryui.playlists.TrackMetadataNetworking
import fi.selbenix.booklibraryui.position.MediaType
import fi.selbenix.booklibraryui.position.MediaTypeSerialization
import fi.selbenix.booklibraryui.position.PositionEventBridge
import fi.selbenix.booklibraryui.position.PositionSyncDelay
import fi.selbenix.booklibraryui.position.PositionSyncLocalStore
import fi.selbenix.booklibraryui.position.PositionSyncNetworking
import fi.selbenix.booklibraryui.position.PositionSyncReducerContext
import fi.selbenix.booklibraryui.position.PositionSyncService
import fi.selbenix.booklibraryui.position.PositionSyncState
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.booklibraryui.readbookslist.BookCompletionListener
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.booklibraryui.readinglist.ReadingListHostStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListEventStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncNetworking
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncServerDiskStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncService
import fi.selbenix.booklibraryui.recommendations.CompositionRecommendationsFetch
import fi.selbenix.booklibraryui.recommendations.RecommendationsNetworking
import fi.selbenix.booklibraryui.recommendations.RecommendationsProvider
import fi.selbenix.booklibraryui.search.SearchResultsProvider
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Guid
import fi.selbenix.common.IntSize
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.RAssert
import fi.selbenix.common.Scopes
import fi.selbenix.common.UpdatableUiTokenProvider
import fi.selbenix.common.UserAgent
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.analytics.http.HttpEventLogger
import fi.selbenix.common.appconfig.AppconfigDownload
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.appconfig.DateFormatFactory
import fi.selbenix.common.appconfig.DateParser
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.reducerstore.Reducer
import fi.selbenix.common.reducerstore.ReducerStore
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.valueResult
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.ui.tabbar.LibraryVisibilityTracker
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.common.utils.AndroidVersionUtils
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.net.URL
import java.util.Date
import java.util.concurrent.Executor
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

/**
 * Runs on Scopes.main, so callers on any thread can use it. The controller is looked up through
 * its provider slot rather than passed in, which lets code that holds no reference to the
 * controller open a fragment.
 */
fun openFragmentInCurrentBookLibraryTab(fragment: Fragment) = Scopes.main.launch {

    // If the lookup yields no value, the coroutine ends quietly and the fragment is not opened.
    val controller = Provider.bookLibraryController.single.valueResult().getOrNull() ?: return@launch

    controller.openFragmentInCurrentTab(fragment)
}


/**
 * Download app config feed
 * Download available books
 * Download book metadata
 */
public class BookLibraryController(
    private val context: Context,
    private val extraCompositions: Collection<String> = emptyList(),
    adManager: AdManager,
    tokenProvider: TokenProvider,
    editionsBooksContext: EditionsBooksContext? = null,
    bookOpening: BookOpening? = null,
    readingListHost: ReadingListHost? = null,
    articleOpener: ArticleOpener? = null,
    navigationDelegate: LibraryNavigationDelegate? = null,
    coverOverlayProvider: BookCoverOverlayProvider? = null,
    categoryListIconProvider: CategoryListIconProvider? = null,
    bindingOverrideAdapterFactory: BindingOverrideAdapterFactory? = null,
    fontProvider: DataBindingValueProvider.Fonts? = null,
    colorProvider: DataBindingValueProvider.Colors? = null,
    appdataNetworking: AppdataNetworking? = null,
    private val analyticsEventListener: BooksAnalyticsEventListener? = null
) {
    /**
     * Every collaborator below gets this wrapper instead of the caller's provider.
     * updateTokenProvider can then swap the inner provider later, and all holders see the change
     * without being rebuilt.
     */
    private val tokenProvider: UpdatableUiTokenProvider = UpdatableUiTokenProvider(tokenProvider)
    /**
     * Empty until configureEventLogging runs after the first appconfig download. The lifecycle
     * hooks use it to resume or end the analytics session, and do nothing while it holds no
     * logger.
     */
    val eventLogger: ProviderSingleWrapper<Optional<LibraryEventLogger>> = Provider.eventLogger

    /**
     * Built with a reference to this controller during construction. The init block registers it
     * as an audiobook player listener, and showLibraryInView feeds its state stream to the
     * miniplayer.
     */
    val audioPlayerGateway: AudioPlayerGateway = AudioPlayerGateway(this)
    /**
     * Driven by refreshContent and checkAppContentState. openDetailView waits on its flow for the
     * READY state before it opens anything.
     */
    public val contentState: ContentState = ContentState()

    /**
     * Callbacks from the stores and providers built below come back on the UI executor. Their disk
     * work runs on the file-system executor.
     */
    private val mainExecutor: Executor = ExecutorPool.uiExecutor
    private val backgroundExecutor: Executor = ExecutorPool.fsExecutor

    /**
     * Subscriptions that should last as long as the controller go here. The view bag below is
     * cleared each time the view that owns the current view controller is destroyed.
     */
    private val libraryLifecycleDisposeBag = CompositeDisposable()
    private val viewLifecycleDisposeBag = CompositeDisposable()

    /**
     * A PublishSubject does not replay. A subscriber to opportuneMomentForReviewPrompt only sees
     * moments that checkForReviewPrompt finds after it subscribed.
     */
    private val reviewPromptPublisher: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Handed to BookLibraryCategories in init. It emits only after an app content download reports
     * AVAILABLE.
     */
    private val appContentUpdatedPublisher: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Created with no replay and no buffer. emit returns at once when nobody is collecting, so the
     * signal is lost, and it suspends until each active collector has received it.
     */
    private val actionBarUpdatedPublisher: MutableSharedFlow<Unit> = MutableSharedFlow()

    public val opportuneMomentForReviewPrompt: Observable<Unit> = reviewPromptPublisher

    internal val actionBarUpdated: SharedFlow<Unit> = actionBarUpdatedPublisher.asSharedFlow()

    /**
     * Backed by the process-wide LibraryVisibilityTracker, so every reader sees the same flag.
     * showLibraryInView sets it to true.
     */
    public var isLibraryVisible: Boolean
        get() = LibraryVisibilityTracker.isLibraryVisible
        set(value) { LibraryVisibilityTracker.isLibraryVisible = value }

    /**
     * This getter and the three below read through viewController. They return null before
     * showLibraryInView and after a matching onDestroyView.
     */
    internal val currentTab: ITab?
        get() = viewController?.currentTab

    internal val actionBarProvider: ActionBarProvider?
        get() = viewController?.actionBarProvider

    internal val featuredHeaderViewUpdater: FeaturedHeaderViewUpdater?
        get() = viewController?.featuredHeaderViewUpdater

    internal val uiConfiguration: BookLibraryUiConfiguration?
        get() = viewController?.uiConfiguration

    private val appdataNetworking: AppdataNetworking
    private val preferences: SharedPreferences
    private val legacyPreferences: SharedPreferences
    private val applicationLifecycle: ApplicationLifecycle
    /**
     * Property initializers and init blocks run in the order they are written. This object
     * therefore already exists when the init block passes it to ApplicationLifecycle.
     */
    private val applicationLifecycleListener = object : ApplicationLifecycle.Callbacks {
        override fun onAppToForeground() = this@BookLibraryController.onAppToForeground()
        override fun onAppToBackground() = this@BookLibraryController.onAppToBackground()
    }
    private val networkStateProvider: NetworkStateProvider
    private val cacheDir: File
    private val appconfigStore: AppconfigStore<BooksConfig>
    private val appconfigDownload: AppconfigDownload<BooksConfig>
    private val bookLibrary: BookLibrary
    private val readingListController: ReadingListController
    private val readingListHost: ReadingListHost
    /**
     * Non-null only between showLibraryInView and the onDestroyView call for the same activity.
     */
    private var viewController: BookLibraryViewController? = null
    /**
     * Set only when an editions context is passed to the constructor. When it is null,
     * checkAppContentState applies the books feed result directly.
     */
    private var editionsInitToken: EditionsInitToken? = null
    private val appContentDownload: AppContentDownload

    /**
     * Set in the first appconfig download callback, whatever the result. onAppToForeground ignores
     * every foreground event until then.
     */
    private var initialContentFetchCompleted = false
    /**
     * Stored by start(). It receives the raw appconfig JSON each time a cached or downloaded
     * config is applied.
     */
    private var appconfigDataCallback: ((String) -> Unit)? = null

    init {
        // Many of the objects built below go into process-wide Provider slots. Because of that, a
        // second construction throws AssertionError, even when the first instance is no longer in
        // use.
        if (Provider.bookLibraryController.isSet) {
            throw AssertionError(
                "Only one instance of BookLibraryController can be created during the lifetime of the hosting application",
            )
        }
        // Registered before any other setup, so the guard above trips for every later
        // construction.
        Provider.bookLibraryController.set(this)

        // Must run before AppconfigDownload is built below, because that step reads
        // UrlProvider.appconfigUrl.
        UrlProvider.configure(context, context.packageName)

        // When the caller gives no networking, one is built from the ad manager. The same object
        // then fills both networking parameters in each constructor below.
        this.appdataNetworking = appdataNetworking ?: AdsPrivateApi.appdataNetworking(adManager)

        preferences = context.getSharedPreferences("richie_books_prefs", Context.MODE_PRIVATE)
        // These legacy preferences hold the first-launch flag and are handed to RatingsProvider.
        legacyPreferences = AndroidVersionUtils.legacyPreferences(context)

        // Lifecycle callbacks reach onAppToForeground and onAppToBackground through the listener
        // object declared above.
        applicationLifecycle = ApplicationLifecycle(applicationLifecycleListener)
        // Monitoring starts enabled. The lifecycle hooks switch it off in the background and back
        // on in the foreground.
        networkStateProvider = NetworkStateProvider(context = context, monitorValue = true)
        // Placed under filesDir, not the platform cache directory. Recommendations, metadata and
        // podcast data use subdirectories of it.
        cacheDir = File(context.filesDir, "richie-booklibraryui")
        // The store is published to its provider slot right away through also. The download below
        // writes into the same store and reads the same preferences file.
        appconfigStore = AppconfigStore(
            BooksConfig.serializer(),
            context.getSharedPreferences("richie-booklibraryui-appconfig", Context.MODE_PRIVATE),
            "books_config",
        ).also(Provider.appconfigStore::set)

        appconfigDownload = AppconfigDownload(
            UrlProvider.appconfigUrl,
            this.appdataNetworking,
            this.appdataNetworking,
            appconfigStore,
            context.getSharedPreferences("richie-booklibraryui-appconfig", Context.MODE_PRIVATE),
            networkStateProvider,
        )

        val localItemStore = LocalItemStore(
            FileProvider.localItemDirectory(context, context.filesDir),
            GsonProvider.defaultGson,
            mainExecutor,
            backgroundExecutor,
        )

        // Provider.coverInfoProvider is passed here as a slot, but it only gets a value further
        // down this init block. The library therefore has to read it lazily.
        val bookLibrary = BookLibrary(
            context,
            adManager,
            editionsBooksContext,
            BookLibraryUrlProvider(appconfigStore),
            this.tokenProvider,
            this.appdataNetworking,
            this.appdataNetworking,
            Provider.coverInfoProvider,
            localItemStore,
            jsonSerialization = JsonSerialization.default,
        )
        this.bookLibrary = bookLibrary
        readingListController = ReadingListController(this.bookLibrary)
        // A caller-supplied host fixes the reading list store now. Since configureReadingListSync
        // returns once a store is set, no sync service is built later. Without a host, a
        // DefaultReadingListHost is used, and the store is chosen from the appconfig.
        this.readingListHost = if (readingListHost != null) {
            readingListController.setReadingListStore(ReadingListHostStore(readingListHost))
            readingListHost
        } else {
            DefaultReadingListHost(context)
        }

        // Both the positions tracker and the gateway get every audiobook player event.
        val positions = BookPositions(bookLibrary)
        bookLibrary.addAudiobookPlayerEventListener(positions)
        bookLibrary.addAudiobookPlayerEventListener(audioPlayerGateway)

        // One instance is shared by the loading controller, the filter controller and, through its
        // provider slot, the playlist gateway.
        val lastAccessedStore = LastAccessedStore(context)

        val bookOpeningAccessCheck = BookOpeningAccessCheck(
            this.appdataNetworking,
            this.appdataNetworking,
            networkStateProvider,
            appconfigStore,
        )

        val bookLoadingController = BookLoadingController(
            bookLibrary,
            this.tokenProvider,
            bookOpening,
            readingListController,
            lastAccessedStore,
            bookOpeningAccessCheck,
            editionsBooksContext?.eventLogger,
        )

        // Reads Provider.appContentProvider, which only gets a value in configureContentProviders
        // after an appconfig download.
        val analyticsLogger = AnalyticsLogger(Provider.appContentProvider)
        bookLibrary.addBooksAnalyticsListener(analyticsLogger)

        // Only subscribes here. The filter controller is built later, once the read books list
        // store, the app content provider and the book positions have all been emitted.
        configureLibraryFilterController(context, readingListController, lastAccessedStore)

        // The token is kept for checkAppContentState. The editions event logger gets the analytics
        // extra attributes and is the source of the book completion callback.
        editionsBooksContext?.let {
            editionsInitToken = editionsBooksContext.initToken
            Provider.editionsEventLogger.set(editionsBooksContext.eventLogger)
        }

        // Fonts, colors and drawables are ready before any view is created.
        configureResourceProviders(context, fontProvider, colorProvider)

        appContentDownload = AppContentDownload(
            ratingsProvider = Provider.ratingsProvider,
            compositionProvider = Provider.compositionProvider,
            networkStateProvider = networkStateProvider,
            appconfigStore = appconfigStore,
            extraCompositions = extraCompositions,
        )

        // Categories are turned on only when the caller's extra compositions include the
        // "_categories" entry.
        Provider.bookLibraryCategories.set(
            BookLibraryCategories(
                extraCompositions.contains("_categories"),
                Provider.compositionProvider,
                appContentUpdatedPublisher,
            ),
        )
        Provider.lastAccessedStore.set(lastAccessedStore)
        Provider.bookPositions.set(positions)
        Provider.bookOpening.set(Optional(bookOpening))
        Provider.bookLibrary.set(bookLibrary)
        // defaultCoverSize is a lambda, so it is read on each use. Once a view is shown, the UI
        // configuration's size wins. Otherwise a square is built from the small list item width:
        // for example, a dimension of 120 px gives IntSize(120, 120).
        Provider.coverInfoProvider.set(
            CoverInfoProvider(
                Provider.appContentProvider,
                defaultCoverSize = {
                    viewController?.uiConfiguration?.defaultCoverSize
                        ?: run {
                            context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_width_small)
                                .let { IntSize(it, it) }
                        }
                },
            ),
        )
        // The playlist store is passed as a slot. configurePlaylists fills it later, possibly with
        // an empty Optional.
        Provider.itemProvider.set(
            ItemProvider(
                this.bookLibrary,
                Provider.playlistStore,
            ),
        )
        Provider.readingListController.set(readingListController)

        // Runs last, when every object it receives has been built.
        Provider.configure(
            this.tokenProvider,
            analyticsLogger,
            bookLoadingController,
            articleOpener,
            navigationDelegate,
            coverOverlayProvider,
            categoryListIconProvider,
            bindingOverrideAdapterFactory,
        )
    }

    /**
     * Starts loading the library content and configures the services available in the cached appconfig.
     */
    public fun start(appconfigDataCallback: ((String) -> Unit)? = null) {
        // Stored before the cached config is applied below, so the cached JSON also reaches the
        // callback.
        this.appconfigDataCallback = appconfigDataCallback

        // Each time connectivity becomes available, content is refreshed, including the editions
        // feed. The subscription lasts as long as the controller.
        networkStateProvider.connectionListener
            .subscribe { isAvailable: Boolean ->
                if (isAvailable) {
                    refreshContent(true)
                }
            }.disposeIn(libraryLifecycleDisposeBag)

        // The cover image loading slot is filled only when image loader creation succeeds.
        createPicasso(context, networkStateProvider).subscribeBy(
            onSuccess = { Provider.coverImageLoading.set(CoverImageLoading(it)) },
        )

        // The last stored appconfig is applied before the network download in refreshContent
        // finishes.
        appconfigStore.appconfigJsonString?.let {
            updateBookLibraryAppconfig(it)
            this.appconfigDataCallback?.invoke(it)
        }

        // The wrapper token provider is passed explicitly here. The calls from refreshContent
        // leave it null, so those services fall back to Provider.tokenProvider. Ratings,
        // recommendations, event logging and content providers are configured only after a
        // download.
        appconfigStore.appconfig?.let {
            configureReadingListSync(it, tokenProvider)
            configurePositionSync(it, tokenProvider)
            configureReadBooksListSync(it, tokenProvider)
            configurePlaylists(it, tokenProvider)
            configureCompositionProvider(it)
            configurePodcastProvider(it)
        }

        // Loading starts before refreshContent. downloadAppContent chains on the library's
        // libraryLoaded single, so content download waits for this load.
        bookLibrary.load()
        refreshContent()
    }

    public fun showLibraryInView(
        activity: Activity,
        containerView: ViewGroup,
        fragmentManager: FragmentManager,
        tabBarType: TabBarType = TabBarType.TOP,
        tabs: List<ITab> = Tab.defaultTabs,
        initialTab: ITab = Tab.FEATURED,
        uiConfiguration: BookLibraryUiConfiguration? = null,
        actionBarProvider: ActionBarProvider? = null,
        featuredHeaderViewUpdater: FeaturedHeaderViewUpdater? = null,
    ) {
        // Falls back to the first tab when initialTab is not listed; an empty tabs list makes
        // first() throw NoSuchElementException. For example, tabs [LIBRARY] with initialTab
        // FEATURED opens LIBRARY.
        val tab = if (tabs.contains(initialTab)) initialTab else tabs.first()

        LibraryVisibilityTracker.isLibraryVisible = true
        // The miniplayer subscription goes into the view bag, so onDestroyView ends it together
        // with the view.
        viewController = BookLibraryViewController(
            this,
            activity,
            containerView,
            fragmentManager,
            tabBarType,
            tabs,
            tab,
            uiConfiguration,
            Provider.analyticsLogger,
            contentState,
            actionBarProvider,
            featuredHeaderViewUpdater,
        ).also { viewController ->
            viewController.miniplayerController?.let { miniplayerController ->
                audioPlayerGateway.state.subscribeBy(onNext = miniplayerController::onPlaybackStateChanged)
                    .disposeIn(viewLifecycleDisposeBag)
            }
        }
    }

    public fun onDestroyView(activity: Activity) {
        // Only the activity that owns the current view controller can tear it down. A call from
        // any other activity, such as an old instance destroyed after a new one has shown the
        // library, leaves the view in place.
        if (viewController?.activity == activity) {
            // Subscriptions are cleared before the view controller is destroyed, so the miniplayer
            // gets no playback state during teardown.
            viewLifecycleDisposeBag.clear()
            viewController?.onDestroyView()
            viewController = null
        }
    }

    public fun updateTokenProvider(tokenProvider: TokenProvider) {
        // Changes the inner provider of the shared wrapper. Every object built with the wrapper
        // uses the new provider from its next token request.
        this.tokenProvider.setTokenProvider(tokenProvider)
    }

    /**
     * Lets the library verify its view state after the hosting activity has been recreated.
     */
    public fun verifyViewStateAfterActivityRestore() {
        viewController?.verifyStateAfterActivityRestore()
    }

    /**
     * Resets the library view back to its default state.
     */
    public fun resetLibraryViewState() {
        viewController?.resetViewState()
    }

    public fun updateActionBars() {
        // emit is a suspending call, so it is launched in a coroutine on the main scope.
        Scopes.main.launchWithOuterScope {
            actionBarUpdatedPublisher.emit(Unit)
        }
    }

    public fun handleBackPressed(): Boolean {
        // Returns false when no view is shown, so the host can handle the back press itself.
        return viewController?.handleBackPressed() ?: false
    }

    public fun refreshReadingList() {
        readingListController.refreshLocalReadingList()
    }

    public fun addAnalyticsListener(analytics: BookLibraryAnalytics) {
        Provider.analyticsLogger.addListener(analytics)
    }

    public fun removeAnalyticsListener(analytics: BookLibraryAnalytics) {
        Provider.analyticsLogger.removeListener(analytics)
    }

    public fun setAnalyticsExtraAttributes(extraAttributes: Map<String, Any>?) {
        // Throws when the book library slot is empty. The editions logger gets the same attributes
        // through the callback form of get, if it has been set.
        Provider.bookLibrary.get()?.let { library ->
            library.setAnalyticsExtraAttributes(extraAttributes)
        } ?: throw IllegalStateException("Book library has not been initialized")
        Provider.editionsEventLogger.get { it.extraAttributes = extraAttributes }
    }

    public fun closeBooks() {
        Provider.bookLibrary.get()?.closeBooks()
    }

    /**
     * Refreshes user specific content such as the reading lists, ratings and playlists.
     */
    public fun refreshUserState() {
        // The body runs once all four singles emit. The ratings refresh is followed by a library
        // update notification, so listeners see the refreshed ratings. Position sync is started at
        // once, outside the zip.
        Singles.zipToTuple(
            Provider.ratingsProvider.single,
            Provider.readBooksListStore.single,
            Provider.playlistStore.single,
            Provider.bookLibrary.single,
        ).subscribeBy { (ratingsProvider, readingListStore, playlistStore, bookLibrary) ->
            readingListController.refreshRemoteReadingList()
            readingListStore.value?.refresh()
            playlistStore.value?.refresh()
            ratingsProvider.value?.refresh()?.let { refreshSingle ->
                refreshSingle.subscribeBy(onSuccess = {
                    bookLibrary.notifyListenersOnLibraryUpdated()
                })
            }
        }.disposeIn(libraryLifecycleDisposeBag)

        Provider.positionSyncService.get()?.value?.start()
    }

    /**
     * When a user has deleted their account, this method should be called to delete any locally stored
     * user specific data from the device.
     */
    public fun resetUserState() {
        // Books are deleted and every store is cleared before listeners are notified, so they see
        // the emptied state. Position sync state is cleared right away, outside the zip.
        Singles.zipToTuple(
            Provider.ratingsProvider.single,
            Provider.readBooksListStore.single,
            Provider.playlistStore.single,
            Provider.bookLibrary.single,
        ).subscribeBy { (ratingsProvider, readingListStore, playlistStore, bookLibrary) ->
            bookLibrary.deleteAllBooks()
            readingListController.clear()
            ratingsProvider.value?.clearUserRatings()
            readingListStore.value?.clear()
            playlistStore.value?.clear()
            bookLibrary.notifyListenersOnLibraryUpdated()
        }.disposeIn(libraryLifecycleDisposeBag)

        Provider.positionSyncService.get()?.value?.clearUserState()
    }

    /**
     * Updates colors and fonts for all Views and other components.
     *
     * Useful in scenarios where the UI is already initialized and fonts and colors should be changed
     * on runtime to match e.g. a new brand.
     */
    public fun updateColorsAndFonts() {
        // Each global provider notifies its own listeners, so components already on screen pick up
        // the new values.
        ColorProvider.notifyChange()
        FontProvider.notifyChange()
        ColorStateListProvider.notifyChange()
        DrawableProvider.notifyChange()
    }

    internal fun openFragmentInCurrentTab(fragment: Fragment) {
        // Does nothing when no view or tab bar exists.
        viewController?.tabBarController?.openFragment(fragment)
    }

    public fun openDetailView(itemId: Guid, tab: Tab = Tab.LIBRARY) {
        // take(1) ends the flow at the first READY state, and the tab switch and fragment opening
        // run in onCompletion. The tab is switched only if the view has it; otherwise the details
        // open in whatever tab is current.
        contentState.contentStateFlow.filter { it == ContentState.State.READY }.take(1).onCompletion {
            if (hasTab(tab)) {
                viewController?.openTab(tab)
            }
            val fragment = BookDetailsFragment.createBookDetailsFragment(itemId)
            openFragmentInCurrentTab(fragment)
        }.launchIn(Scopes.main)
    }

    internal fun openAudioPlayerWithItemGuid(guid: Guid) {
        // The item lookup is deferred through the callback form of get until the item provider is
        // available.
        Provider.itemProvider.get { itemProvider ->
            viewController?.openAudioPlayerWithItemGuid(itemProvider.item(guid))
        }
    }

    internal fun hasTab(tab: Tab): Boolean {
        return viewController?.hasTab(tab) ?: false
    }

    /**
     * User-synced lists are refreshed first, without waiting for the config. The editions feed is
     * refreshed only from reconnects and foreground entries. Everything else waits for the
     * appconfig download callback.
     */
    private fun refreshContent(shouldRefreshEditions: Boolean = false) {
        readingListController.refreshRemoteReadingList()
        Provider.readBooksListStore.get()?.value?.refresh()
        Provider.positionSyncService.get()?.value?.refresh()
        if (shouldRefreshEditions) {
            Provider.bookLibrary.get()?.refreshEditionsFeed()
        }

        appconfigDownload.download { result ->
            Log.debug { "appconfig downloaded: $result" }
            // Set even when the download fails, so foreground refreshes are enabled after the
            // first attempt.
            initialContentFetchCompleted = true

            // The store may still hold the previous config when the download failed or returned no
            // change. In that case everything below is configured again, but only a SUCCESS result
            // marks content as waiting. With no stored config at all, content fails.
            appconfigStore.appconfig?.let { appconfig ->
                if (result == EtagDownload.Result.SUCCESS) {
                    contentState.onContentWaitingForUpdate()
                }

                // configureContentProviders needs the composition provider that
                // configureCompositionProvider creates just before it. Recommendations and the
                // book event logger only subscribe here and finish once the app content and
                // metadata providers are set.
                configureEventLogging(appconfig)
                configureRatingsProvider(appconfig)
                configureReadingListSync(appconfig)
                configurePositionSync(appconfig)
                configureReadBooksListSync(appconfig)
                configureRecommendations(appconfig)
                configurePlaylists(appconfig)
                configureCompositionProvider(appconfig)
                configureContentProviders(appconfig)
                configurePodcastProvider(appconfig)

                appconfigStore.appconfigJsonString?.let {
                    updateBookLibraryAppconfig(it)
                    appconfigDataCallback?.invoke(it)
                }

                downloadAppContent()
            } ?: run {
                checkAppContentState(ContentState.State.FAILED)
            }
        }
    }

    private fun updateBookLibraryAppconfig(appconfigJson: String) {
        // JSON that cannot be parsed is logged and treated like a missing config.
        val bookLibraryAppconfig: BookLibraryAppconfig? =
            try {
                GsonProvider.defaultGson.fromJson(appconfigJson, BookLibraryAppconfig::class.java)
            } catch (error: Throwable) {
                Log.warn(error)
                null
            }

        val bookLibraryAppconfigOptional = Optional(bookLibraryAppconfig)
        val providerBookLibraryAppconfig = Provider.bookLibraryAppconfig
        // Avoid updating configurations if they haven't changed to avoid unnecessary updates
        if (providerBookLibraryAppconfig.value?.value != bookLibraryAppconfig) {
            providerBookLibraryAppconfig.update(bookLibraryAppconfigOptional)

            configureReviewPrompt(context, bookLibraryAppconfig)
            configureSearch(bookLibraryAppconfig?.searchConfig)
        }
    }

    private fun downloadAppContent() {
        // Waits for the library instance, then for its load, then for the app content download.
        // AVAILABLE refreshes the reading list and playlists, notifies the categories and marks
        // content ready. Any other result marks it failed. The views update in both cases.
        Provider.bookLibrary.single
            .flatMap { it.libraryLoaded }
            .flatMap { appContentDownload.download() }
            .subscribeBy { compositionAvailability ->
                Log.debug { "app content feed download completed: $compositionAvailability" }
                when (compositionAvailability) {
                    AppContentDownload.CompositionAvailability.AVAILABLE -> {
                        refreshReadingList()
                        Provider.playlistStore.get()?.value?.refresh()
                        appContentUpdatedPublisher.onNext(Unit)
                        checkAppContentState(ContentState.State.READY)
                    }
                    else -> {
                        checkAppContentState(ContentState.State.FAILED)
                    }
                }
                viewController?.updateViews()
            }
    }

    private fun checkAppContentState(state: ContentState.State) {
        // The shown callers pass only READY or FAILED. WAITING is reported through RAssert.fail.
        fun checkBooksFeedState() {
            when (state) {
                ContentState.State.READY -> contentState.onContentReady()
                ContentState.State.FAILED -> contentState.onContentFetchFailed()
                ContentState.State.WAITING -> RAssert.fail {}
            }
        }

        // A WAITING completion only logs and leaves the state unchanged. FAILED fails all content
        // when the appconfig has the required editions properties; for example, a READY books feed
        // still ends as failed. When there is no token or initCompleted stream, the books feed
        // state is applied directly.
        editionsInitToken?.initCompleted?.subscribeBy { initCompletion ->
            when (initCompletion) {
                EditionsInitToken.InitCompletion.WAITING -> {
                    Log.debug { "Waiting for Editions init." }
                }
                EditionsInitToken.InitCompletion.FAILED -> {
                    appconfigStore.appconfig?.let { config ->
                        if (config.hasRequiredEditionsProperties) {
                            contentState.onContentFetchFailed()
                        } else {
                            checkBooksFeedState()
                        }
                    } ?: checkBooksFeedState()
                }
                EditionsInitToken.InitCompletion.COMPLETED -> {
                    checkBooksFeedState()
                }
            }
        }?.disposeIn(libraryLifecycleDisposeBag)
            ?: checkBooksFeedState()
    }

    private fun configureEventLogging(
        appconfig: BooksConfig,
    ) {
        // Runs only once, because the slot stays set afterwards. The HTTP logger exists only when
        // the config has an analytics section, so the combined analytics may hold only the
        // forwarder, or nothing.
        if (Provider.eventLogger.isSet) return
        val eventLogger = appconfig.analyticsConfig?.let { analyticsConfig ->
            HttpEventLogger(
                eventConfig = analyticsConfig,
                eventConverter = null,
                urlDownloadQueue = URLDownloadQueue("Event logger queue", context),
                userAgent = UserAgent.getUserAgent(context.applicationContext as Application) ?: "unknown",
                { null },
            )
        }
        val analytics: BooksMultiAnalytics = BooksMultiAnalytics(
            buildSet {
                eventLogger?.let(::add)
                analyticsEventListener?.let { booksAnalyticsEventListener ->
                    add(BooksAnalyticsEventForwarder(booksAnalyticsEventListener))
                }
            },
        ).also {
            it.onCreate(context)
        }
        Provider.eventLogger.set(Optional(analytics))

        // first launch
        if (!legacyPreferences.contains("First launch")) {
            eventLogger?.onEvent(Event.create("First launch"))
            legacyPreferences.editAndApply { putBoolean("First launch", true) }
        }

        analytics.startSession()

        // The book event logger is created once metadata, categories and library are all
        // available. Metadata only becomes available in configureContentProviders, which runs
        // later in the same pass.
        Singles.zipToTuple(
            Provider.bookMetadataProvider.single,
            Provider.bookLibraryCategories.single,
            Provider.bookLibrary.single,
        ).subscribeBy { (bookMetadataProvider, categories, bookLibrary) ->
            Provider.bookEventLogger.set(
                Optional(
                    BookEventLogger(
                        bookLibrary = bookLibrary,
                        eventLogger = analytics,
                        bookMetadataProvider = bookMetadataProvider,
                        bookLibraryCategories = categories,
                    ),
                ),
            )
        }
    }

    private fun configureRatingsProvider(appconfig: BooksConfig) {
        // The slot is filled once, asynchronously, and holds an empty Optional when there is no
        // prefix URL. Later configs only update the prefix URL, so an empty slot stays empty even
        // after a URL appears.
        appconfig.ratingsPrefixUrl.let { ratingsPrefixUrl ->
            val ratingProviderWrapper = Provider.ratingsProvider
            if (!ratingProviderWrapper.isSet) {
                Provider.bookLibrary.single.subscribeBy { bookLibrary ->
                    Provider.ratingsProvider.set(
                        Optional(
                            ratingsPrefixUrl?.let {
                                RatingsProvider(
                                    context = context,
                                    downloadFactory = appdataNetworking,
                                    downloadQueue = appdataNetworking,
                                    preferences = legacyPreferences,
                                    tokenProvider = Provider.tokenProvider,
                                    gson = GsonProvider.defaultGson,
                                    backgroundExecutor = backgroundExecutor,
                                    mainExecutor = mainExecutor,
                                    bookLibrary = bookLibrary,
                                )
                            },
                        ),
                    )
                }
            }
            ratingsPrefixUrl?.let {
                Provider.ratingsProvider.get { ratingsProviderOptional ->
                    ratingsProviderOptional.value?.setPrefixUrl(ratingsPrefixUrl)
                }
            }
        }
    }

    private fun configureReadingListSync(appconfig: BooksConfig, tokenProvider: TokenProvider? = null) {
        // Once any store is set, including the host fallback chosen when the config lacks a URL, a
        // later sync URL is ignored.
        if (readingListController.hasReadingListStore) {
            return
        }

        appconfig.readingListSyncUrl?.let { readingListSyncUrl ->
            val gson = GsonProvider.defaultGson

            val networking = ReadingListSyncNetworking(
                url = readingListSyncUrl,
                downloadFactory = appdataNetworking,
                tokenProvider = tokenProvider ?: Provider.tokenProvider,
                tokenProviderRequestTrigger = TokenProvider.TokenRequestTrigger.READING_LIST_SYNC,
                downloadQueue = appdataNetworking,
                gson = gson,
            )

            val serverStore = ReadingListSyncServerDiskStore(
                itemsFile = FileProvider.readingListItemsFile(context, context.filesDir),
                gson = gson,
                backgroundExecutor = backgroundExecutor,
                mainExecutor = mainExecutor,
            )

            val eventStore = ReadingListEventStore(
                eventsFile = FileProvider.readingListEventsFile(context, context.filesDir),
                gson = gson,
                backgroundExecutor = backgroundExecutor,
                mainExecutor = mainExecutor,
            )

            // The service works from the network client, the server item snapshot and the pending
            // event log built above. Validation is attached before the service becomes the
            // controller's store.
            val readingListStore = ReadingListSyncService(
                networking = networking,
                serverDiskStore = serverStore,
                eventStore = eventStore,
                readingListHost = readingListHost,
            ).also {
                configureReadingListContentsValidation(it)
            }

            readingListController.setReadingListStore(readingListStore)
        } ?: run {
            readingListController.setReadingListStore(ReadingListHostStore(readingListHost))
        }
    }

    private fun configurePositionSync(appconfig: BooksConfig, tokenProvider: TokenProvider? = null) {
        // A missing URL destroys any running service and leaves an empty slot. A later URL then
        // finds the slot set, calls updateUrl on nothing and returns, so no service is created.
        val readingPositionSyncUrl = appconfig.readingPositionSyncUrl

        if (readingPositionSyncUrl == null) {
            Provider.positionSyncService.get {
                it.value?.onDestroy()
            }
            Provider.positionSyncService.set(Optional(null))
            return
        }

        if (Provider.positionSyncService.isSet) {
            Provider.positionSyncService.get {
                it.value?.updateUrl?.invoke(readingPositionSyncUrl)
            }
            return
        }

        // Without a library, nothing is set up and the next refresh tries again.
        val bookLibrary = Provider.bookLibrary.get() ?: return

        // Uses a copy of the default Gson, so the extra date formats and the MediaType adapter do
        // not affect other users.
        val gson = GsonProvider.defaultGson.newBuilder()
            .registerTypeAdapter(
                Date::class.java,
                DateParser(
                    dateFormats = listOf(
                        DateFormatFactory.millisecondsWithZDateFormat(),
                        DateFormatFactory.booksJsonDateFormat(),
                        DateFormatFactory.readingListDateFormat(),
                        DateFormatFactory.readingListFallbackDateFormat(),
                    ),
                ),
            )
            .registerTypeAdapter(MediaType::class.java, MediaTypeSerialization())
            .create()

        val networking = PositionSyncNetworking(
            baseURL = readingPositionSyncUrl,
            downloadFactory = appdataNetworking,
            downloadQueue = appdataNetworking,
            gson = gson,
            tokenProvider = tokenProvider ?: Provider.tokenProvider,
        )

        val initialState = PositionSyncState()

        val positionSyncContext =
            PositionSyncReducerContext(
                delay = PositionSyncDelay(),
                localStore = PositionSyncLocalStore(
                    backgroundExecutor = ExecutorPool.fsExecutor,
                    keysFile = FileProvider.readingPositionStateFile(context, context.filesDir),
                    contentPositionsFile = FileProvider.readingPositionServerStateFile(context, context.filesDir),
                    gson = gson,
                    mainExecutor = ExecutorPool.uiExecutor,
                ),
                networking = networking,
                mainExecutor = ExecutorPool.uiExecutor,
            )

        // Commands are reduced by the context's reduce and run on the main looper, starting from
        // an empty PositionSyncState.
        val positionSyncStore = ReducerStore(
            initialState = initialState,
            reducer = Reducer(
                positionSyncContext::reduce,
            ),
            executorLooper = Looper.getMainLooper(),
        )
        // updateUrl changes the base URL of the existing networking object in place. A URL change
        // in a later config keeps the same service and store.
        val service = PositionSyncService(
            eventBridge = PositionEventBridge(bookLibrary),
            store = positionSyncStore,
            updateUrl = { baseURL -> networking.baseURL = baseURL },
        )

        // The library gets its synced EPUB and audio position sources before the service is
        // published and started.
        bookLibrary.setSyncedReadingPositionProvider(EpubPositionProvider(service))
        bookLibrary.setSyncedAudioPositionController(ListeningPositionController(bookLibrary))
        Provider.positionSyncService.set(Optional(service))
        service.start()
    }

    /**
     * Created once. An empty Optional from a config without a URL also counts as set, so a URL
     * added later is ignored.
     */
    private fun configureReadBooksListSync(appconfig: BooksConfig, tokenProvider: TokenProvider? = null) {
        if (Provider.readBooksListStore.isSet) {
            return
        }

        appconfig.readBooksListSyncUrl?.let { readBooksListSyncUrl ->
            val gson = GsonProvider.defaultGson

            val networking = ReadingListSyncNetworking(
                url = readBooksListSyncUrl,
                downloadFactory = appdataNetworking,
                tokenProvider = tokenProvider ?: Provider.tokenProvider,
                tokenProviderRequestTrigger = TokenProvider.TokenRequestTrigger.READ_BOOKS_LIST_SYNC,
                downloadQueue = appdataNetworking,
                gson = gson,
            )

            val serverStore = ReadingListSyncServerDiskStore(
                itemsFile = FileProvider.readBooksListItemsFile(context, context.filesDir),
                gson = gson,
                backgroundExecutor = backgroundExecutor,
                mainExecutor = mainExecutor,
            )

            val eventStore = ReadingListEventStore(
                eventsFile = FileProvider.readBooksListEventsFile(context, context.filesDir),
                gson = gson,
                backgroundExecutor = backgroundExecutor,
                mainExecutor = mainExecutor,
            )

            val readBooksListStore = ReadBooksListStore(
                networking = networking,
                serverDiskStore = serverStore,
                eventStore = eventStore,
            )
            // Without a library the completion listener is not attached. didCompleteEdition is
            // null when no editions logger has been set.
            val bookLibrary = Provider.bookLibrary.get()
            val didCompleteEdition = Provider.editionsEventLogger.get()?.didCompleteEdition
            val completionListener = BookCompletionListener(readBooksListStore, didCompleteEdition)
            bookLibrary?.addAudiobookPlayerEventListener(completionListener)
            bookLibrary?.addBooksAnalyticsListener(completionListener)

            // Every change to the list, including the first emission, makes the library notify its
            // listeners.
            readBooksListStore.didChange.subscribeBy {
                Provider.bookLibrary.single.subscribeBy { bookLibrary ->
                    bookLibrary.notifyListenersOnLibraryUpdated()
                }
            }.disposeIn(libraryLifecycleDisposeBag)

            readBooksListStore.didChange
                .skip(1) // skips the first emission of the store
                .subscribeBy {
                    checkForReviewPrompt()
                }.disposeIn(libraryLifecycleDisposeBag)

            Provider.readBooksListStore.set(Optional(readBooksListStore))
        } ?: run {
            Provider.readBooksListStore.set(Optional(null))
        }
    }

    /**
     * Unlike most configure methods, this one has no set-once guard. Each refresh with at least
     * one recommendation URL builds new instances once the app content provider is available. With
     * neither URL, both slots are emptied.
     */
    private fun configureRecommendations(appconfig: BooksConfig) {
        fun recommendationsNetworking(url: URL, isItemRecommendations: Boolean): RecommendationsNetworking =
            RecommendationsNetworking(
                url,
                isItemRecommendations,
                appdataNetworking,
                appdataNetworking,
                Provider.tokenProvider,
                GsonProvider.defaultGson,
            )

        val itemRecommendationsRequests = appconfig.customerRecommendationUrl?.let { customerRecommendationUrl ->
            recommendationsNetworking(customerRecommendationUrl, isItemRecommendations = true)
        }

        val productRecommendationsRequests = appconfig.productRecommendationUrl?.let { productRecommendationUrl ->
            recommendationsNetworking(productRecommendationUrl, isItemRecommendations = false)
        }

        if (listOf(itemRecommendationsRequests, productRecommendationsRequests).any { it != null }) {
            Provider.appContentProvider.single.subscribeBy { appContentProvider ->
                val recommendationsProvider = RecommendationsProvider(
                    customerRecommendationsNetworking = itemRecommendationsRequests,
                    productRecommendationsNetworking = productRecommendationsRequests,
                )

                val remoteRecommendationsFetch =
                    CompositionRecommendationsFetch(
                        recommendationsProvider = recommendationsProvider,
                    )

                Provider.recommendationsFetch.set(Optional(remoteRecommendationsFetch))

                val recommendedItemsProcessor = RelatedItemsProcessor(
                    recommendationsFetch = remoteRecommendationsFetch,
                    contentProvider = appContentProvider,
                    cacheDir = File(cacheDir, "related-recommendations"),
                    mainExecutor = mainExecutor,
                    backgroundExecutor = backgroundExecutor,
                )
                Provider.relatedItemsProcessor.set(Optional(recommendedItemsProcessor))
            }
        } else {
            Provider.recommendationsFetch.set(Optional(null))
            Provider.relatedItemsProcessor.set(Optional(null))
        }
    }

    private fun configurePlaylists(appconfig: BooksConfig, tokenProvider: TokenProvider? = null) {
        // Needs four slots that the init block fills. If any of them is empty, nothing happens.
        val bookLibrary = Provider.bookLibrary.get() ?: return
        val coverInfoProvider = Provider.coverInfoProvider.get() ?: return
        val lastAccessedStore = Provider.lastAccessedStore.get() ?: return
        val bookOpening = Provider.bookOpening.get() ?: return

        // An existing store only gets the new prefix URL. A slot that was left empty stays empty.
        if (Provider.playlistStore.isSet) {
            appconfig.playlistsSyncUrl?.let { baseUrl ->
                Provider.playlistStore.get {
                    it.value?.updatePrefixUrl(baseUrl)
                }
            }
            return
        }

        val playlistsSyncUrl = appconfig.playlistsSyncUrl
        val trackMetadataPrefixUrl = appconfig.trackMetadataUrl

        // Both URLs are required. For example, a playlists URL with no track metadata URL leaves
        // the slot empty for the rest of the run.
        if (playlistsSyncUrl == null || trackMetadataPrefixUrl == null) {
            Provider.playlistStore.set(Optional(null))
            return
        }

        val gson = GsonProvider.defaultGson
        val networking = PlaylistsNetworking(
            prefixUrl = playlistsSyncUrl,
            downloadFactory = appdataNetworking,
            tokenProvider = tokenProvider ?: Provider.tokenProvider,
            tokenProviderRequestTrigger = TokenProvider.TokenRequestTrigger.PLAYLISTS,
            downloadQueue = appdataNetworking,
            gson = gson,
            preferences = context.getSharedPreferences("richie-playlists", Context.MODE_PRIVATE),
        )
        val diskStore = PlaylistsDiskStore(
            playlistsDirectory = FileProvider.playlistsDirectory(context, context.filesDir),
            gson = gson,
            mainScheduler = Schedulers.from(mainExecutor),
            backgroundScheduler = Schedulers.from(backgroundExecutor),
        )
        val trackMetadataNetworking = TrackMetadataNetworking(
            url = trackMetadataPrefixUrl,
            downloadFactory = appdataNetworking,
            downloadQueue = appdataNetworking,
            tokenProvider = tokenProvider ?: Provider.tokenProvider,
            tokenProviderRequestTrigger = TokenProvider.TokenRequestTrigger.PLAYLISTS,
            gson = gson,
        )
        val audiobookLibraryGateway = PlaylistsAudiobooksGateway(
            audiobookLibrary = bookLibrary.audiobookLibrary,
            trackMetadataNetworking = trackMetadataNetworking,
            coverInfoProvider = coverInfoProvider,
            lastAccessedStore = lastAccessedStore,
            bookOpening = bookOpening.value,
            networkStateProvider = networkStateProvider,
        )
        val store = PlaylistStore(
            networking = networking,
            diskStore = diskStore,
            audiobooksGateway = audiobookLibraryGateway,
        )
        // The store is loaded from disk before it is published.
        store.load()
        Provider.playlistStore.set(Optional(store))
    }

    private fun configureLibraryFilterController(
        context: Context,
        readingListController: ReadingListController,
        lastAccessedStore: LastAccessedStore,
    ) {
        // Waits for all three singles. The downloaded-tab flag comes from a boolean resource, and
        // the read books store may be an empty Optional, which is passed on as null.
        Singles.zipToTuple(
            Provider.readBooksListStore.single,
            Provider.appContentProvider.single,
            Provider.bookPositions.single,
        ).subscribeBy { (readBooksStore, appContentProvider, bookPositions) ->
            val showNonReadingListDownloadsInDownloadsTab =
                context.resources.getBoolean(
                    R.bool.booklibraryui_show_non_reading_list_downloads_in_downloaded_tab,
                )
            Provider.libraryFilterController.set(
                LibraryFilterController(
                    readingListController = readingListController,
                    lastAccessedStore = lastAccessedStore,
                    readBooksListStore = readBooksStore.value,
                    shouldGiveAllDownloadedBooks = showNonReadingListDownloadsInDownloadsTab,
                    appContentProvider = appContentProvider,
                    bookPositions = bookPositions,
                ),
            )
        }
    }

    private fun configureReviewPrompt(context: Context, appconfig: BookLibraryAppconfig?) {
        // A config without a review prompt section empties the slot. An existing prompt has its
        // config replaced in place. An emptied slot counts as set, so a later section does not
        // create a prompt.
        val reviewPromptConfig = appconfig?.reviewPrompt ?: run {
            Provider.reviewPrompt.set(Optional(null))
            return
        }

        if (!Provider.reviewPrompt.isSet) {
            val prompt = ReviewPrompt(
                reviewPromptConfig = reviewPromptConfig,
                preferences = context.getSharedPreferences("review_prompt", Context.MODE_PRIVATE),
            )
            Provider.reviewPrompt.set(Optional(prompt))
        } else {
            val reviewPrompt = Provider.reviewPrompt.get()
            reviewPrompt?.value?.reviewPromptConfig = reviewPromptConfig
        }
    }

    private fun configureCompositionProvider(appconfig: BooksConfig) {
        // Needs a prefix URL and is created only once. A prefix URL that changes afterwards is not
        // applied.
        val prefixUrl = appconfig.compositionPrefixUrl ?: return
        if (Provider.compositionProvider.isSet) return

        Provider.compositionProvider.set(
            CompositionProvider(
                compositionDir = FileProvider.compositionDirectory(context, context.filesDir),
                prefixUrl = prefixUrl,
                downloadFactory = appdataNetworking,
                downloadQueue = appdataNetworking,
                preferences = context.getSharedPreferences("booklibraryui_composition_etags", Context.MODE_PRIVATE),
                networkStateProvider = networkStateProvider,
                jsonSerialization = JsonSerialization.create {
                    // Registers a contextual serializer so composition JSON can decode
                    // RecommendationsRequests.
                    contextual(RecommendationsRequests::class, RecommendationsSerializer)
                },
            ),
        )
    }

    private fun configureContentProviders(appconfig: BooksConfig) {
        // Created once, and only after the composition provider exists. Music composition support
        // depends on the "_music" extra composition.
        if (Provider.bookMetadataProvider.isSet) return

        val compositionProvider = Provider.compositionProvider.get() ?: return

        val metadataProvider = BookMetadataProvider(
            prefixUrl = appconfig.bookPrefixUrl,
            cacheDir = File(cacheDir, "metadata-2"),
            mainExecutor = mainExecutor,
            backgroundExecutor = backgroundExecutor,
            downloadQueue = appdataNetworking,
            networkStateProvider = networkStateProvider,
        )
        Provider.bookMetadataProvider.set(metadataProvider)

        val appContentProvider = AppContentProvider(
            metadataProvider = RemoteMetadataProvider(metadataProvider),
            compositionProvider = compositionProvider,
            isMusicCompositionEnabled = extraCompositions.contains("_music"),
        ).also {
            it.updateMusicComposition()
        }

        // Each set of unavailable GUIDs reported by the content provider is passed to
        // closeAndRemoveUnavailableBooks for removal.
        appContentProvider.unavailableGuids.subscribeBy {
            Log.debug { "Got ${it.size} unavailable guids" }
            closeAndRemoveUnavailableBooks(it)
        }.disposeIn(libraryLifecycleDisposeBag)

        Provider.appContentProvider.set(appContentProvider)
    }

    private fun configurePodcastProvider(appconfig: BooksConfig) {
        // Created once. A config without a podcast URL leaves an empty Optional, which counts as
        // set, so a URL that appears later is ignored.
        if (Provider.podcastProvider.isSet) return

        appconfig.podcastPrefixUrl?.let { prefixUrl ->
            PodcastProvider(
                podcastMetadataDir = File(cacheDir, "podcasts-metadata"),
                prefixUrl = prefixUrl,
                downloadFactory = appdataNetworking,
                downloadQueue = appdataNetworking,
                preferences = context.getSharedPreferences("podcast_etags", Context.MODE_PRIVATE),
                networkStateProvider = networkStateProvider,
                jsonSerialization = JsonSerialization.default,
                mainExecutor = mainExecutor,
            )
        }?.also {
            Provider.podcastProvider.set(Optional(it))
        } ?: run {
            Provider.podcastProvider.set(Optional.empty())
        }
    }

    private fun configureSearch(searchConfig: SearchConfig?) {
        // A missing search section leaves any existing provider with its previous config.
        if (searchConfig == null) return

        if (!Provider.searchResultsProvider.isSet) {
            Provider.searchResultsProvider.set(
                SearchResultsProvider(
                    searchConfig = searchConfig,
                    downloadQueue = appdataNetworking,
                    jsonSerialization = JsonSerialization.default,
                ),
            )
        } else {
            Provider.searchResultsProvider.get()?.updateConfig(searchConfig)
        }
    }

    private fun configureResourceProviders(
        context: Context,
        fontProvider: DataBindingValueProvider.Fonts?,
        colorProvider: DataBindingValueProvider.Colors?,
    ) {
        // The caller's font provider replaces the default one if given. Colors keep the resource
        // defaults unless a provider is passed. Each provider then notifies its listeners.
        with(Provider.fontProvider) {
            initializeDefaultFontProvider(context)
            setProvider(fontProvider ?: DefaultFontProvider(context))
            notifyChange()
        }
        with(Provider.colorProvider) {
            initializeDefaultColorProvider(context.resources)
            colorProvider?.let(::setProvider)
            notifyChange()
        }
        Provider.colorStateListProvider.notifyChange()
        Provider.drawableProvider.run {
            configure(context.resources)
            notifyChange()
        }
    }

    private fun checkForReviewPrompt() {
        // A prompt slot holding an empty Optional counts as "not now". The publisher emits only
        // when the prompt reports an opportune moment.
        Provider.reviewPrompt.single
            .flatMap { reviewPromptOptional -> reviewPromptOptional.value?.opportuneMomentForReviewPrompt() ?: run { Single.just(false) } }
            .subscribeBy { opportuneMomentForReviewPrompt ->
                if (opportuneMomentForReviewPrompt) {
                    reviewPromptPublisher.onNext(Unit)
                }
            }
    }

    private fun configureReadingListContentsValidation(readingListStore: ReadingListSyncService) {
        // After each network update of the reading list, metadata for the returned GUIDs is
        // requested from the network. The result is only logged.
        readingListStore.didPerformNetworkUpdate
            .flatMap { guids ->
                Provider.appContentProvider.single.flatMap { appContentProvider ->
                    appContentProvider.itemMetadata(
                        guids,
                        SourcePreference.NETWORK,
                    )
                }.toObservable()
            }
            .subscribeBy {
                Log.debug { "Reading list validation performed" }
            }
            .disposeIn(libraryLifecycleDisposeBag)
    }

    private fun closeAndRemoveUnavailableBooks(notAvailableGuids: Collection<Guid>) {
        // GUIDs that match a playlist are kept. For example, with unavailable {A, B} where A is a
        // playlist, only B is removed from the metadata cache and the related items cache, and
        // from the library if it holds a book with that GUID.
        if (notAvailableGuids.isEmpty()) {
            return
        }

        val originalGuids:List<Guid> = Provider.playlistStore.get()?.value?.let { playlistStore ->
            notAvailableGuids.mapNotNull {
                playlistStore.playlist(it)?.guid
            }
        } ?: emptyList()
        val guidsToBeRemoved: Collection<Guid> = notAvailableGuids.minus(originalGuids.toSet())

        Log.debug { "Removing ${guidsToBeRemoved.size} books." }

        Provider.bookMetadataProvider.get { metadataProvider ->
            metadataProvider.removeCachedMetadata(guidsToBeRemoved)
        }

        Provider.relatedItemsProcessor.get { recommendationProcessor ->
            recommendationProcessor.value?.removeCachedItems(guidsToBeRemoved)
        }

        Provider.bookLibrary.get()?.let { bookLibrary ->
            val guids: Collection<Guid> = guidsToBeRemoved.mapNotNull { guid ->
                bookLibrary.book(guid)?.guid
            }

            if (guids.isNotEmpty()) {
                bookLibrary.delete(guids)
            }
        }
    }

    private fun onAppToForeground() {
        // Foreground events that arrive before the first appconfig download callback are ignored.
        if (!initialContentFetchCompleted) {
            return
        }
        Log.debug { "Entered foreground" }

        networkStateProvider.setMonitoringEnabled(true)
        eventLogger.get { it.value?.resumeSession() }

        refreshContent(shouldRefreshEditions = true)
        checkForReviewPrompt()
    }

    private fun onAppToBackground() {
        Log.debug { "Entered background" }

        networkStateProvider.setMonitoringEnabled(false)
        // Positions are uploaded when the app goes to the background, and the analytics session is
        // ended.
        Provider.positionSyncService.get()?.value?.uploadPositions()
        eventLogger.get { it.value?.endSession() }
    }
}
