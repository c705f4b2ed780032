/*
 * Acts as the library UI's process-wide registry: one singleton object whose slots hold shared
 * services that other classes, such as RelatedItemsHelper, read from. Most slots are
 * ProviderSingleWrapper instances. They are filled through set(...), as configure does for the
 * binding override factory, and read through their single property, as RelatedItemsHelper does for
 * the related items processor. A second group of host-supplied objects sits in plain properties
 * that only configure assigns. So configure has to run before any code reads tokenProvider,
 * analyticsLogger or bookLoadingController.
 */
package fi.selbenix.booklibraryui

import androidx.media3.datasource.DataSource

import fi.selbenix.booklibraryui.analytics.AnalyticsLogger
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.analytics.EditionsEventLogger
import fi.selbenix.booklibraryui.audiobooks.AudiobookLibrary
import fi.selbenix.booklibraryui.audiobooks.CoverImageStore
import fi.selbenix.booklibraryui.audiobooks.DrmSessionManagerFactory
import fi.selbenix.booklibraryui.audiobooks.MediaItemProvider
import fi.selbenix.booklibraryui.audiobooks.OfflineLicenseStore
import fi.selbenix.booklibraryui.audiobooks.PlayingNotificationBuilder
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.ColorStateListProvider
import fi.selbenix.booklibraryui.binding.DrawableProvider
import fi.selbenix.booklibraryui.binding.FontProvider
import fi.selbenix.booklibraryui.controllers.BookLoadingController
import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.controllers.LibraryFilterController
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.CompositionProvider
import fi.selbenix.booklibraryui.feed.PodcastProvider
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.booklibraryui.model.ItemProvider
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.position.PositionSyncService
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.booklibraryui.recommendations.CompositionRecommendationsFetch
import fi.selbenix.booklibraryui.search.SearchResultsProvider
import fi.selbenix.common.Optional
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.promise.ProviderCurrentValueWrapper
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.shared.TokenProvider

/**
 * Being a Kotlin object, every reader in the process shares the same slots. A value set once is
 * seen by every screen until it is set again.
 */
object Provider {
    /**
     * These four are references to the binding singletons themselves, not wrapped slots, so they
     * can be read at any time without waiting for setup.
     */
    val colorProvider = ColorProvider
    val fontProvider = FontProvider
    val colorStateListProvider = ColorStateListProvider
    val drawableProvider = DrawableProvider
    /**
     * Each wrapper is created empty here and is only a container. The service inside it is
     * supplied from outside this object, except the binding override factory that configure fills.
     */
    val bookLibraryController: ProviderSingleWrapper<BookLibraryController> =
        ProviderSingleWrapper<BookLibraryController>()
    val bookPositions: ProviderSingleWrapper<BookPositions> =
        ProviderSingleWrapper<BookPositions>()
    /**
     * An Optional slot allows a service to be absent. Readers must check the inner value.
     * RelatedItemsHelper, for example, turns an empty relatedItemsProcessor into an
     * UnsupportedOperationException and treats that as "feature off" rather than as an error.
     */
    val eventLogger: ProviderSingleWrapper<Optional<LibraryEventLogger>> =
        ProviderSingleWrapper<Optional<LibraryEventLogger>>()
    val bookEventLogger: ProviderSingleWrapper<Optional<BookEventLogger>> =
        ProviderSingleWrapper<Optional<BookEventLogger>>()
    val readingListController: ProviderSingleWrapper<ReadingListController> =
        ProviderSingleWrapper<ReadingListController>()
    val ratingsProvider: ProviderSingleWrapper<Optional<RatingsProvider>> =
        ProviderSingleWrapper<Optional<RatingsProvider>>()
    val lastAccessedStore: ProviderSingleWrapper<LastAccessedStore> =
        ProviderSingleWrapper<LastAccessedStore>()
    val positionSyncService: ProviderSingleWrapper<Optional<PositionSyncService>> =
        ProviderSingleWrapper<Optional<PositionSyncService>>()
    val readBooksListStore: ProviderSingleWrapper<Optional<ReadBooksListStore>> =
        ProviderSingleWrapper<Optional<ReadBooksListStore>>()
    val recommendationsFetch: ProviderSingleWrapper<Optional<CompositionRecommendationsFetch>> =
        ProviderSingleWrapper<Optional<CompositionRecommendationsFetch>>()
    val libraryFilterController: ProviderSingleWrapper<LibraryFilterController> =
        ProviderSingleWrapper<LibraryFilterController>()
    /**
     * This is the only slot built on ProviderCurrentValueWrapper instead of ProviderSingleWrapper,
     * so its read API follows that class.
     */
    val bookLibraryAppconfig: ProviderCurrentValueWrapper<Optional<BookLibraryAppconfig>> =
        ProviderCurrentValueWrapper<Optional<BookLibraryAppconfig>>()
    val bookLibraryCategories: ProviderSingleWrapper<BookLibraryCategories> =
        ProviderSingleWrapper<BookLibraryCategories>()
    val bookMetadataProvider: ProviderSingleWrapper<BookMetadataProvider> =
        ProviderSingleWrapper<BookMetadataProvider>()
    val relatedItemsProcessor: ProviderSingleWrapper<Optional<RelatedItemsProcessor>> =
        ProviderSingleWrapper<Optional<RelatedItemsProcessor>>()
    val playlistStore: ProviderSingleWrapper<Optional<PlaylistStore>> =
        ProviderSingleWrapper<Optional<PlaylistStore>>()
    val coverInfoProvider: ProviderSingleWrapper<CoverInfoProvider> =
        ProviderSingleWrapper<CoverInfoProvider>()
    val itemProvider: ProviderSingleWrapper<ItemProvider> =
        ProviderSingleWrapper<ItemProvider>()
    val bookOpening: ProviderSingleWrapper<Optional<BookOpening>> =
        ProviderSingleWrapper<Optional<BookOpening>>()
    val reviewPrompt: ProviderSingleWrapper<Optional<ReviewPrompt>> =
        ProviderSingleWrapper<Optional<ReviewPrompt>>()
    val appconfigStore: ProviderSingleWrapper<AppconfigStore<BooksConfig>> =
        ProviderSingleWrapper<AppconfigStore<BooksConfig>>()
    val compositionProvider: ProviderSingleWrapper<CompositionProvider> =
        ProviderSingleWrapper<CompositionProvider>()
    val searchResultsProvider: ProviderSingleWrapper<SearchResultsProvider> =
        ProviderSingleWrapper<SearchResultsProvider>()
    val appContentProvider: ProviderSingleWrapper<AppContentProvider> =
        ProviderSingleWrapper<AppContentProvider>()
    val bookLibrary: ProviderSingleWrapper<BookLibrary> =
        ProviderSingleWrapper<BookLibrary>()
    val podcastProvider: ProviderSingleWrapper<Optional<PodcastProvider>> =
        ProviderSingleWrapper<Optional<PodcastProvider>>()
    val coverImageLoading: ProviderSingleWrapper<CoverImageLoading> =
        ProviderSingleWrapper<CoverImageLoading>()
    val editionsEventLogger: ProviderSingleWrapper<EditionsEventLogger> =
        ProviderSingleWrapper<EditionsEventLogger>()
    /**
     * Holds the Impl type, not the host's interface. configure always puts a wrapper here, even
     * when the host passes no factory.
     */
    val bindingOverrideAdapterFactory: ProviderSingleWrapper<BindingOverrideAdapterFactoryImpl> =
        ProviderSingleWrapper<BindingOverrideAdapterFactoryImpl>()
    val audiobookLibrary: ProviderSingleWrapper<AudiobookLibrary> =
        ProviderSingleWrapper<AudiobookLibrary>()
    /**
     * A media3 DataSource.Factory shared by the audiobook code, so every player built from this
     * slot goes through the same data source setup.
     */
    val cacheDataSourceFactory: ProviderSingleWrapper<DataSource.Factory> =
        ProviderSingleWrapper<DataSource.Factory>()
    /**
     * Internal, so only code in this module can read or fill this slot.
     */
    internal val mediaItemProvider: ProviderSingleWrapper<MediaItemProvider> =
        ProviderSingleWrapper<MediaItemProvider>()
    val offlineLicenseStore: ProviderSingleWrapper<OfflineLicenseStore> =
        ProviderSingleWrapper<OfflineLicenseStore>()
    val drmSessionManagerFactory: ProviderSingleWrapper<DrmSessionManagerFactory> =
        ProviderSingleWrapper<DrmSessionManagerFactory>()
    val coverImageStore: ProviderSingleWrapper<CoverImageStore> =
        ProviderSingleWrapper<CoverImageStore>()
    val playingNotificationBuilder: ProviderSingleWrapper<PlayingNotificationBuilder> =
        ProviderSingleWrapper<PlayingNotificationBuilder>()

    /**
     * Reading any of these three before configure has run throws
     * UninitializedPropertyAccessException. The private setters leave configure as the only way to
     * assign them.
     */
    lateinit var analyticsLogger: AnalyticsLogger
        private set
    lateinit var bookLoadingController: BookLoadingController
        private set
    lateinit var tokenProvider: TokenProvider
        private set
    /**
     * These may legitimately stay null. Callers must handle null because configure accepts them as
     * optional arguments.
     */
    var navigationDelegate: LibraryNavigationDelegate? = null
        private set
    var articleOpener: ArticleOpener? = null
        private set
    var coverOverlayProvider: BookCoverOverlayProvider? = null
        private set
    var categoryListIconProvider: CategoryListIconProvider? = null
        private set

    /**
     * Takes the host app's hooks in one call. Calling it again overwrites every field, and any
     * optional argument left out resets its field to null rather than keeping the earlier value.
     */
    fun configure(
        tokenProvider: TokenProvider,
        analyticsLogger: AnalyticsLogger,
        bookLoadingController: BookLoadingController,
        articleOpener: ArticleOpener? = null,
        navigationDelegate: LibraryNavigationDelegate? = null,
        coverOverlayProvider: BookCoverOverlayProvider? = null,
        categoryListIconProvider: CategoryListIconProvider? = null,
        bindingOverrideAdapterFactory: BindingOverrideAdapterFactory? = null,
    ) {
        this.tokenProvider = tokenProvider
        this.analyticsLogger = analyticsLogger
        this.bookLoadingController = bookLoadingController
        this.articleOpener = articleOpener
        this.navigationDelegate = navigationDelegate
        this.coverOverlayProvider = coverOverlayProvider
        this.categoryListIconProvider = categoryListIconProvider
        // The nullable host factory is wrapped before storing, so readers of this slot always get
        // a BindingOverrideAdapterFactoryImpl. Handling of a null inner factory is left to that
        // class.
        this.bindingOverrideAdapterFactory.set(
            BindingOverrideAdapterFactoryImpl(bindingOverrideAdapterFactory)
        )
    }
}
