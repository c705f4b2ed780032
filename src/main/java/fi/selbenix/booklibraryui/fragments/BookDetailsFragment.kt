/*
 * Shows the detail screen for a book, a podcast episode or a single album track. It loads the
 * item's metadata, draws the cover, titles, buttons, review, related items and song list, and lets
 * the user download, open, delete, rate or mark the item as read. The companion factories fill the
 * arguments bundle with an item guid, an optional secondary guid, a media kind and a view mode,
 * and every later step reads them back through getters. Metadata comes from disk and network, or
 * from the podcast provider, and is stored in metadata. Storing it re-registers the position and
 * loading-event listeners and drives updateAllViews, while updateDynamicViews redraws only the
 * state derived from library entries. Subscriptions made in onCreate live in disposeBag until
 * onDestroy, and those made for a view live in viewDisposeBag until onDestroyView.
 */
package fi.selbenix.booklibraryui.fragments

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.ArticleOpener
import fi.selbenix.booklibraryui.BookCoverOverlayHandler
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookProgressOverlay
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.RelatedItemsHelper
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booklibraryui.updateViewsWithViewState
import fi.selbenix.booklibraryui.analytics.AnalyticsLogger
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.DrawableProvider
import fi.selbenix.booklibraryui.controllers.BookActionsMenuController
import fi.selbenix.booklibraryui.controllers.BookLoadingController
import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.controllers.DetailSongListController
import fi.selbenix.booklibraryui.controllers.PositionUpdate
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookDetailsBinding
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.Podcast
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.PodcastProvider
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.feed.ViewState
import fi.selbenix.booklibraryui.fragments.details.configureBookActionsButton
import fi.selbenix.booklibraryui.fragments.details.isBookTypeAvailable
import fi.selbenix.booklibraryui.fragments.details.openDetailFragment
import fi.selbenix.booklibraryui.fragments.details.DetailListMode
import fi.selbenix.booklibraryui.fragments.details.detailViewStrings
import fi.selbenix.booklibraryui.fragments.details.populateDetails
import fi.selbenix.booklibraryui.fragments.details.DownloadProgressTracker
import fi.selbenix.booklibraryui.fragments.details.updateRateButton
import fi.selbenix.booklibraryui.fragments.details.updateReviewCount
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.audioGuid
import fi.selbenix.booklibraryui.library.audioLibraryEntry
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.library.isAnyCompleted
import fi.selbenix.booklibraryui.library.libraryEntries
import fi.selbenix.booklibraryui.library.rating
import fi.selbenix.booklibraryui.library.textGuid
import fi.selbenix.booklibraryui.library.upcomingPublicationDate
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.booklibraryui.metadata.CombinedBookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.ResultSource
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.position.PositionSyncService
import fi.selbenix.booklibraryui.ratings.RateViewPresenter
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.readinglist.ReadingListViewController
import fi.selbenix.common.Guid
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.CompatUtils
import fi.selbenix.common.utils.postDelayed
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.SingleSubject
import java.net.URL
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The getters below read everything from the arguments bundle that the companion factories fill.
 * An instance with no arguments has no item guid, so loadMetadata returns an error Single and the
 * screen stays in its loading or error state.
 */
class BookDetailsFragment : ActionBarUpdatingFragment() {

    companion object {

        /**
         * Book mode for the item guid. The media kind is stored only when one is given. Without
         * it, the mediaKind getter gets ordinal 0 from getInt's default, because a bundle is still
         * present.
         */
        fun createBookDetailsFragment(guid: Guid, kind: MediaKind? = null): BookDetailsFragment {
            return BookDetailsFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable("itemguid", guid)
                kind?.let { mediaKind ->
                    bundle.putInt("mediakind", mediaKind.ordinal)
                }
                bundle.putInt("detailmode", ViewMode.BOOK.ordinal)
                arguments = bundle
            }
        }

        /**
         * Track mode puts the album in itemguid and the track in secondaryguid. Metadata is
         * therefore loaded for the album. coverInfo, the listen button and the add-to-playlist
         * button then act on the track through secondaryGuid.
         */
        fun createTrackDetailsFragment(
            albumGuid: Guid,
            trackGuid: Guid,
            kind: MediaKind,
        ): BookDetailsFragment {
            return BookDetailsFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable("itemguid", albumGuid)
                bundle.putParcelable("secondaryguid", trackGuid)
                bundle.putInt("mediakind", kind.ordinal)
                bundle.putInt("detailmode", ViewMode.TRACK.ordinal)
                arguments = bundle
            }
        }

        /**
         * For podcasts the roles are reversed: itemguid holds the episode and secondaryguid holds
         * the podcast. Because the kind is PODCAST, loadMetadata sends both to
         * fetchPodcastMetadata. The view mode is BOOK, so the reading list and secondary download
         * buttons are used.
         */
        fun createPodcastDetailsFragment(
            podcastGuid: Guid,
            episodeGuid: Guid,
        ): BookDetailsFragment {
            return BookDetailsFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable("itemguid", episodeGuid)
                bundle.putParcelable("secondaryguid", podcastGuid)
                bundle.putInt("mediakind", MediaKind.PODCAST.ordinal)
                bundle.putInt("detailmode", ViewMode.BOOK.ordinal)
                arguments = bundle
            }
        }
    }

    /**
     * Stored as its ordinal under detailmode. BOOK sets up the reading list button, the secondary
     * download button, the song list and the DOUBLE detail list. TRACK uses the add-to-playlist
     * button and the SINGLE detail list, and it skips the song list.
     */
    enum class ViewMode {
        BOOK,
        TRACK
    }

    /**
     * Each ProviderSingleWrapper is used in two ways: through get, either directly or with a
     * callback, and through single in Rx chains. For the Optional-wrapped ones the code reads
     * .value and skips the work when it is null.
     */
    private val metadataProvider: ProviderSingleWrapper<BookMetadataProvider> = Provider.bookMetadataProvider
    /**
     * Properties declared with get() read Provider on every access instead of once when the
     * fragment is constructed.
     */
    private val articleOpener: ArticleOpener? get() = Provider.articleOpener
    private val bookPositions: ProviderSingleWrapper<BookPositions> = Provider.bookPositions
    private val bookEventLogger: ProviderSingleWrapper<Optional<BookEventLogger>> = Provider.bookEventLogger
    private val ratingsProvider: ProviderSingleWrapper<Optional<RatingsProvider>> = Provider.ratingsProvider
    private val positionSyncService: ProviderSingleWrapper<Optional<PositionSyncService>> = Provider.positionSyncService
    private val readBooksListStore: ProviderSingleWrapper<Optional<ReadBooksListStore>> = Provider.readBooksListStore
    private val bookLoadingController: BookLoadingController get() = Provider.bookLoadingController
    private val relatedItemsHelper = RelatedItemsHelper()
    /**
     * disposeBag holds the fragment-level subscriptions (metadata loading and availability checks)
     * and is disposed in onDestroy. viewDisposeBag holds the click, related-item and color
     * subscriptions bound to the current view and is cleared in onDestroyView.
     */
    private val disposeBag = CompositeDisposable()
    private val viewDisposeBag = CompositeDisposable()
    private val songListController = DetailSongListController()
    private val downloadProgressTracker = DownloadProgressTracker()
    private val analytics: AnalyticsLogger get() = Provider.analyticsLogger
    private val coverInfoProvider: ProviderSingleWrapper<CoverInfoProvider> = Provider.coverInfoProvider
    private val coverImageLoading: CoverImageLoading? get() = Provider.coverImageLoading.get()

    private val bookLibrary: ProviderSingleWrapper<BookLibrary> = Provider.bookLibrary
    private val appContentProvider: ProviderSingleWrapper<AppContentProvider> = Provider.appContentProvider
    private val podcastProvider: ProviderSingleWrapper<Optional<PodcastProvider>> = Provider.podcastProvider
    private val bookLibraryController: ProviderSingleWrapper<BookLibraryController> = Provider.bookLibraryController

    override val actionBarTitle: String? = null
    override val actionBarId: Int? = null

    /**
     * On API 33 and later this uses the typed getParcelable. Below that it uses the deprecated
     * untyped call with a safe cast. Either way, a missing key, a value that is not a Guid, or a
     * missing bundle gives null.
     */
    private val itemGuid: Guid?
        get() = this.arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= 33) {
                args.getParcelable("itemguid", Guid::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<Parcelable>("itemguid") as? Guid
            }
        }

    private val secondaryGuid: Guid?
        get() = this.arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= 33) {
                args.getParcelable("secondaryguid", Guid::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<Parcelable>("secondaryguid") as? Guid
            }
        }

    /**
     * Stored as an ordinal under mediakind. For example, createPodcastDetailsFragment stores
     * MediaKind.PODCAST.ordinal and this getter maps it back through entries. A missing key gives
     * ordinal 0. The metadata kind, and then BOOK, are used only when there is no arguments bundle
     * at all.
     */
    private val mediaKind: MediaKind
        get() = this.arguments?.let { args ->
            args.getInt("mediakind", 0).let { ord ->
                MediaKind.entries[ord]
            }
        } ?: run {
            this.metadata?.kind ?: MediaKind.BOOK
        }

    /**
     * Uses the same ordinal scheme under detailmode. A missing key and a missing bundle both give
     * BOOK, since BOOK is ordinal 0.
     */
    private val viewMode: ViewMode
        get() = this.arguments?.let { args ->
            args.getInt("detailmode", 0).let { ord ->
                ViewMode.entries[ord]
            }
        } ?: ViewMode.BOOK

    /**
     * This and the resource flags below read false whenever the fragment has no context.
     */
    private val hasTransparentActionBar: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_book_detail_view_transparent_action_bar) ?: false

    private val showReviewCount: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_show_review_count_container) ?: false

    private val showSecondaryGradient: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_show_secondary_gradient) ?: false

    private val progressOverlayEnabled: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_progress_overlay_enabled) ?: false

    private val downloadManagementOnlyViaBookActions: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_download_management_only_via_book_actions) ?: false

    private val continuousPodcastPlaybackEnabled: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_enable_continuous_podcast_playback) ?: false

    /**
     * The controller's uiConfiguration setting wins. Next comes the resource flag. The result is
     * true only when neither the configuration value nor a context is available.
     */
    private val blurredBackgroundCoverEnabled: Boolean
        get() = bookLibraryController.get()?.uiConfiguration?.showBlurredDetailBackground
            ?: context?.resources?.getBoolean(R.bool.booklibraryui_blurred_background_cover_enabled)
            ?: true

    /**
     * Holds the last non-null metadata from fetchBookMetadata, or the matching episode from
     * fetchPodcastMetadata. It stays null until the first load, and most methods below return
     * early until then.
     */
    private var metadata: Metadata? = null

    /**
     * Set only when continuous podcast playback is enabled. While it is set, openAudiobook and
     * handleLoadingEvent work on a PodcastSeriesMetadata built from the whole podcast instead of
     * on the single episode.
     */
    internal var podcastSeries: Podcast? = null

    private var rateViewPresenter: RateViewPresenter? = null
    /**
     * URL of the blurred cover already loaded into the current view, which lets
     * updateBackgroundCover skip reloading the same image. onDestroyView resets it, so a new view
     * loads the image again.
     */
    private var loadedBackgroundCoverUrl: URL? = null
    private var viewClosed = false
    /**
     * The single collector of loading events for the current metadata.
     * registerListenersRequiringMetadata cancels it before starting a new one.
     */
    private var loadingEventsJob: Job? = null

    /**
     * Target cover width in pixels, or 0 without a context. coverInfo passes it to
     * resizedDimensions.
     */
    private val coverImageWidth: Int get() = context?.resources?.getDimensionPixelSize(R.dimen.booklibraryui_book_detail_cover_width) ?: 0

    private var binding: BooklibraryuiFragmentBookDetailsBinding? = null

    /**
     * Built by configureReadingList and set to null in onDestroyView. It holds that view's button
     * and label, so each new view gets a new controller.
     */
    private var readingListController: ReadingListViewController? = null

    private var bookActionsButton: View? = null
    /**
     * Non-null while the actions menu is open: it is set in openBookActionsMenu and cleared by the
     * listener's onDidCloseDialog. While it is set, updateDynamicViews pushes new library state
     * into the menu.
     */
    private var bookActionsMenuController: BookActionsMenuController? = null

    /**
     * Created in onCreateView only when the progress overlay flag is on. Otherwise
     * bookPositionListener's update call does nothing.
     */
    private var progressOverlay: BookProgressOverlay? = null

    /**
     * The last state applied while a binding existed, which onViewCreated reapplies to a new view.
     * setViewState records nothing while there is no binding.
     */
    private var viewState = ViewState.LOADING

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The call is posted to the current looper with zero delay, so the analytics event runs in
        // a later message after onCreate returns. Podcast episodes are not reported as book detail
        // views.
        val handler = AndroidVersionUtils.currentLooperHandler()
        handler.postDelayed(0L) {
            if (mediaKind != MediaKind.PODCAST) {
                itemGuid?.let { guid ->
                    analytics.didOpenBookDetailsView(activity, guid)
                }
            }
        }

        // Loading starts before any view exists. Results that arrive first only store metadata and
        // register listeners, because setViewState and updateAllViews stop when there is no
        // binding.
        loadMetadataWithAnalyticsCallback()

        // Every emitted collection of unavailable guids is checked against the item guid. The
        // subscription lives in disposeBag, so it lasts until onDestroy.
        appContentProvider.single
            .toObservable()
            .flatMap { it.unavailableGuids }
            .subscribeBy { entitlements ->
                closeViewIfNeeded(entitlements)
            }
            .disposeIn(disposeBag)

        bookLoadingController.clearPromptState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment system adds the returned root to the
        // container itself.
        binding = BooklibraryuiFragmentBookDetailsBinding.inflate(
            inflater,
            container,
            false,
        ).apply {
            // The title and author view is inflated into the header here, before updateAllViews
            // fills it through setTitleAuthorStrings.
            inflateTitleAuthorView(inflater, booklibraryuiDetailCoverHeaderContainer)
            booklibraryuiDetailCoverHeaderContainer.booklibraryuiSecondaryGradient.visibility = if (showSecondaryGradient) View.VISIBLE else View.GONE
            // The overlay object is created only while the resource flag is on.
            if (progressOverlayEnabled)
                progressOverlay = BookProgressOverlay()
        }
        return binding?.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The top bar and the stored loading or error state are applied before any data, so a
        // recreated view shows the right overlay at once.
        binding?.updateTopBar()
        setViewState(viewState)

        // If the library is already available, this registers the listeners and redraws with any
        // metadata loaded before the view existed.
        bookLibrary.get()?.let { library ->
            onBookLibraryUpdated(library)
        }

        // Retry runs the whole first load again, including the rate presenter setup and the open
        // event log.
        binding?.booklibraryuiBookDetailLoadingError?.booklibraryuiLoadingErrorOverlayRetryButton?.setOnClickListener {
            loadMetadataWithAnalyticsCallback()
        }
        // Keeps the button that configureBookActionsButton returns for the current mode. Tapping
        // it opens the same menu as the action bar button.
        bookActionsButton = configureBookActionsButton(view, viewMode) {
            openBookActionsMenu()
        }
        // Only BookActions clicks from the action bar are handled here. The subscription ends when
        // the view is destroyed.
        actionBarProvider.toObservable()
            .flatMap { it.onButtonClicked }
            .subscribeBy { buttonClick ->
                if (buttonClick == ActionBarProvider.ButtonClick.BookActions) {
                    openBookActionsMenu()
                }
            }.disposeIn(viewDisposeBag)

        // A related item opens its own detail screen. A song cover starts playback at that track,
        // and a song row opens that track in TRACK mode.
        viewDisposeBag.addAll(
            relatedItemsHelper.bookSelected.subscribe { metadata ->
                openDetailFragment(metadata)
            },
            songListController.didClickCover.subscribe { trackGuid ->
                openAudiobook(trackGuid)
            },
            songListController.didClickItem.subscribe { trackGuid ->
                showDetailsForTrack(trackGuid)
            },
            // Refresh the views when the colors change.
            ColorProvider.colorsUpdated.subscribeBy(
                onNext = {
                    updateAllViews(metadata)
                }
            )
        )
    }

    override fun onResume() {
        super.onResume()

        // On every resume, each guid of the loaded item asks BookPositions for a fresh update.
        // Nothing is requested before metadata has loaded.
        metadata?.guids()?.forEach { guid ->
            bookPositions.get {
                it.requestUpdate(guid)
            }
        }

        // Asks the position sync service, when one exists, to upload positions each time the
        // screen resumes.
        positionSyncService.get {
            it.value?.uploadPositions()
        }
    }

    /**
     * Unregistering comes before registering so the position listener is not attached twice to the
     * same guids. Both calls do nothing while metadata is null.
     */
    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        unregisterListenersRequiringMetadata()
        registerListenersRequiringMetadata()

        // The song list listener is removed before it is added, so a repeated library update does
        // not add it a second time.
        bookLibrary.removeAudiobookPlayerEventListener(songListController)
        bookLibrary.addAudiobookPlayerEventListener(songListController)

        updateAllViews(metadata)
    }

    override fun onDestroyView() {
        // Releases everything tied to this view. The binding goes, the cover URL is reset so the
        // next view reloads the blurred image, and the reading list controller is dropped so
        // configureReadingList builds one for the next view's button.
        binding = null
        loadedBackgroundCoverUrl = null
        readingListController = null
        relatedItemsHelper.onDestroyView()
        // clear() disposes the subscriptions made for this view but leaves the bag usable for the
        // next view. dispose() in onDestroy also disposes anything added afterwards.
        viewDisposeBag.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Fragment-level teardown: it removes the song list and position listeners and disposes
        // disposeBag. Disposing the bag also ends any metadata fetch still running.
        viewClosed = true
        bookLibrary.get()?.removeAudiobookPlayerEventListener(songListController)
        unregisterListenersRequiringMetadata()
        disposeBag.dispose()
        super.onDestroy()
    }

    /**
     * Redraws the whole screen from md. metadataUpdated is true only for network results and is
     * passed on to related content loading. The order is: the mode's secondary button, cover,
     * format buttons, publication date, titles, review and article, detail list, related items,
     * songs, ratings, button backgrounds, and finally the dynamic download state and the blurred
     * background.
     */
    private fun updateAllViews(
        md: Metadata?,
        metadataUpdated: Boolean = false,
    ) {
        // Without a context nothing runs, not even the switch to CONTENT.
        val ctx = this.context ?: return

        if (md != null) {
            setViewState(ViewState.CONTENT)
        }

        val theBinding = binding ?: return
        val theMetadata = md ?: return

        // BOOK creates the reading list controller once per view. TRACK resets the add-to-playlist
        // button on every redraw.
        when (viewMode) {
            ViewMode.BOOK -> {
                configureReadingList(theBinding)
            }
            ViewMode.TRACK -> {
                configureAddToPlaylist(theBinding)
            }
        }

        // The cover view's layout params are set to the resized size and requestLayout applies
        // them before the image starts loading at that same size.
        val (coverInfo, coverSize) = coverInfo(theMetadata)

        theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCover.layoutParams.width = coverSize.width
        theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCover.layoutParams.height = coverSize.height
        theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCover.requestLayout()
        coverImageLoading?.loadCover(
            coverInfo.url,
            theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCover,
            coverSize.width,
            coverSize.height,
        )

        // Each format button is shown only when isBookTypeAvailable allows it for this metadata.
        // The edition button also changes its label: it shows the read-edition text when an epub
        // exists too, and the plain read text otherwise.
        theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsListenButton.visibility =
            if (isBookTypeAvailable(BookType.AUDIOBOOK, theMetadata)) View.VISIBLE else View.GONE

        theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsReadButton.visibility =
            if (isBookTypeAvailable(BookType.EPUB, theMetadata)) View.VISIBLE else View.GONE

        if (isBookTypeAvailable(BookType.EDITION, theMetadata)) {
            theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButton.visibility =
                View.VISIBLE

            if (theMetadata.hasEpub) {
                theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButtonText.setText(R.string.booklibraryui_read_edition)
            } else {
                theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButtonText.setText(R.string.booklibraryui_read)
            }
        } else {
            theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButton.visibility =
                View.GONE
        }

        // An upcoming item shows its publication date formatted with the user's date format inside
        // the upcoming title string. Without a date the line is hidden.
        theMetadata.upcomingPublicationDate().let { date ->
            if (date != null) {
                theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsUpcomingTitle.text =
                    ctx.getString(
                        R.string.booklibraryui_detail_upcoming_title,
                        DateFormat.getDateFormat(ctx).format(date)
                    )
                theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsUpcomingTitle.visibility =
                    View.VISIBLE
            } else {
                theBinding.booklibraryuiDetailCoverHeaderContainer.bookDetailsUpcomingTitle.visibility = View.GONE
            }
        }
        // Shown only for items with downloads and only in BOOK mode, so TRACK mode never shows the
        // secondary download button.
        theBinding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.visibility =
            if (theMetadata.hasAnyDownloads && viewMode == ViewMode.BOOK) View.VISIBLE else View.GONE

        val mode = viewMode

        // Besides the mode and metadata, detailViewStrings receives secondaryGuid, which holds the
        // track in TRACK mode and the podcast for podcast episodes.
        val strings = detailViewStrings(mode, theMetadata, secondaryGuid)

        setTitleAuthorStrings(
            theBinding.booklibraryuiDetailCoverHeaderContainer,
            strings.mainTitle,
            strings.subTitle,
        )

        theBinding.bookDetailsDescription.text = strings.description

        // There are three cases. With no review and no article id, the description's article
        // button and the review block are hidden. With no review but an article id, the button
        // under the description is shown. With a review, the review block is shown, and its own
        // article button appears only when there is an article id. Clicks do nothing when no
        // articleOpener is set.
        val review = strings.review
        if (review.isNullOrBlank()) {
            val articleId = strings.articleId
            if (articleId.isNullOrBlank()) {
                theBinding.bookDetailDescriptionReviewButton.visibility = View.GONE
                theBinding.bookDetailsReviewContainer.visibility = View.GONE
            } else {
                theBinding.bookDetailDescriptionReviewButton.visibility = View.VISIBLE
                theBinding.bookDetailDescriptionReviewButton.setOnClickListener {
                    articleOpener?.openArticle(strings.articleId)
                }
            }
        } else {
            theBinding.bookDetailsReview.text = strings.review
            theBinding.bookDetailsReviewContainer.visibility = View.VISIBLE

            val articleId = strings.articleId
            if (articleId.isNullOrBlank()) {
                theBinding.bookDetailReviewReviewButton.visibility = View.GONE
            } else {
                theBinding.bookDetailReviewReviewButton.visibility = View.VISIBLE
                theBinding.bookDetailReviewReviewButton.setOnClickListener {
                    articleOpener?.openArticle(strings.articleId)
                }
            }
        }

        // BOOK uses the DOUBLE detail list and TRACK uses the SINGLE one.
        val detailListMode = when (mode) {
            ViewMode.BOOK -> DetailListMode.DOUBLE
            ViewMode.TRACK -> DetailListMode.SINGLE
        }
        populateDetails(theBinding.bookDetailsDetailContainer, theMetadata, secondaryGuid, detailListMode)

        // Related content needs SharedBookMetadata for allRelated. Any other metadata hides both
        // the container and its spinner.
        if (theMetadata is SharedBookMetadata) {
            relatedItemsHelper.populateRelatedContent(
                theBinding.bookDetailsRelatedContainer,
                theBinding.bookDetailsRelatedSpinner.root,
                theMetadata.guids(),
                theMetadata.allRelated,
                metadataUpdated,
            )
        } else {
            theBinding.bookDetailsRelatedContainer.visibility = View.GONE
            theBinding.bookDetailsRelatedSpinner.root.visibility = View.GONE
        }

        // Only BookMetadata gets a song list. All other metadata hides the songs container.
        if (theMetadata is BookMetadata) {
            populateSongs(theBinding, theMetadata)
        } else {
            theBinding.bookDetailsSongsContainer.visibility = View.GONE
        }

        // Every full redraw also asks for fresh positions for the main guid. Updates reach the
        // cover overlay through bookPositionListener.
        bookPositions.get { bookPositions ->
            bookPositions.requestUpdate(theMetadata.guid)
        }

        // This waits for the ratings provider. The review count is shown only when its resource
        // flag is on and the item has no upcoming publication date. ratingInfo stays null when no
        // provider exists. The rate button opens the dialog only after configureRateViewPresenter
        // has created a presenter.
        ratingsProvider.get { ratingsProvider ->
            val shouldShowReviewCount =
                showReviewCount && theMetadata.upcomingPublicationDate() == null
            val ratingInfo = ratingsProvider.value?.let { provider ->
                provider.rating(theMetadata)
            }

            updateRateButton(
                theBinding.booklibraryuiDetailCoverHeaderContainer,
                shouldShowReviewCount,
                ratingInfo,
            ) {
                rateViewPresenter?.present(activity, ratingInfo?.userRating)
            }

            if (shouldShowReviewCount) {
                updateReviewCount(theBinding.booklibraryuiDetailCoverHeaderContainer, ratingInfo?.summary)
            }
        }

        // When downloads are managed only through the actions menu, the whole secondary button row
        // is hidden.
        theBinding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryContainer.visibility =
            if (downloadManagementOnlyViaBookActions) View.GONE else View.VISIBLE

        val coverOverlayTop = theBinding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiCoverOverlay.root
        BookCoverOverlayHandler.updateCoverOverlay(theMetadata, coverOverlayTop, BookCoverOverlayProvider.Type.BOOK_DETAILS)

        // Backgrounds are reassigned on each redraw, so a colors update, which calls this method,
        // picks up the current drawable.
        readingListController?.update()
        theBinding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButtonBackground.background =
            DrawableProvider.detailSecondaryButtonBackground
        theBinding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButtonBackground.background =
            DrawableProvider.detailSecondaryButtonBackground
        theBinding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryRateButtonBackground.background =
            DrawableProvider.detailSecondaryButtonBackground
        // These run last. updateDynamicViews reads the stored metadata rather than md, and
        // updateBackgroundCover returns early when the cover URL has not changed.
        theBinding.updateTopBar()
        updateDynamicViews()
        theBinding.updateBackgroundCover(theMetadata)
    }

    /**
     * With a transparent action bar, the scroll view is anchored to the parent top, under the bar,
     * and the bar's background is cleared. Otherwise the scroll view starts below the bar, which
     * gets ColorProvider's default background color.
     */
    private fun BooklibraryuiFragmentBookDetailsBinding.updateTopBar() {
        (booklibraryuiDetailScrollView.layoutParams as ConstraintLayout.LayoutParams).let {
            if (hasTransparentActionBar) {
                it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                booklibraryCustomActionBar.root.setBackgroundColor(Color.TRANSPARENT)
            } else {
                it.topToBottom = R.id.booklibrary_custom_action_bar
                booklibraryCustomActionBar.root.setBackgroundColor(ColorProvider.defaultActionBarBackgroundColor)
            }
        }
    }

    /**
     * Redraws only the state that follows library entries: download progress, format button
     * enabling, the secondary download button and, while it is open, the actions menu. It runs
     * after each load and open action and after each loading event for this item. entries is keyed
     * by guid.
     */
    private fun updateDynamicViews() {
        val localBinding = binding ?: return
        val localMetadata = metadata ?: return
        val entries = bookLibrary.get().libraryEntries(localMetadata)

        downloadProgressTracker.updateDownloadProgress(
            localBinding.booklibraryuiDetailCoverHeaderContainer,
            localMetadata,
            entries,
        )
        setButtonStates(
            localBinding,
            localMetadata,
            entries,
        )
        updateSecondaryButtons(
            localBinding,
            localMetadata,
            entries,
        )

        // Only an open menu is updated. Its completed flag comes from the read-books store once
        // that store resolves.
        val controller = bookActionsMenuController
        if (controller != null) {
            readBooksListStore.get { store ->
                controller.update(
                    entries,
                    localMetadata,
                    store.value.isAnyCompleted(localMetadata.guids()),
                )
            }
        }
    }

    /**
     * Works out whether everything the item offers is downloaded. From that it sets the download
     * button's click action, its selected and activated flags, and its label.
     */
    private fun updateSecondaryButtons(
        binding: BooklibraryuiFragmentBookDetailsBinding,
        metadata: Metadata,
        libraryEntries: Map<Guid, BookLibraryEntry>,
    ) {
        // The formats to check are those listed by SharedBookMetadata, audio only for a podcast
        // episode, and an empty list for anything else.
        val allowedTypes = when (metadata) {
            is SharedBookMetadata -> metadata.bookTypes
            is PodcastEpisode -> listOf(BookType.AUDIOBOOK)
            else -> listOf()
        }
        // Combined metadata checks its audio part and text part separately. A missing entry counts
        // as downloaded, and the text part checks EPUB when it has one, otherwise EDITION. For
        // example, a downloaded audio entry plus a text entry whose epub is not downloaded gives
        // true && false, so false. Other metadata needs every entry downloaded for the allowed
        // types, and an empty map gives true.
        val allDownloaded = when (metadata) {
            is CombinedBookMetadata -> {
                val library = metadata.audioLibraryEntry(libraryEntries)
                val audiobookDownloaded = library?.isDownloaded(listOf(BookType.AUDIOBOOK)) ?: true
                val textEntry = libraryEntries[metadata.textMetadata.guid]
                val textDownloaded = when {
                    textEntry != null -> {
                        when {
                            metadata.textMetadata.hasEpub -> textEntry.isDownloaded(
                                listOf(
                                    BookType.EPUB,
                                )
                            )
                            metadata.textMetadata.hasEdition -> textEntry.isDownloaded(
                                listOf(
                                    BookType.EDITION,
                                )
                            )
                            else -> true
                        }
                    }
                    else -> true
                }

                audiobookDownloaded && textDownloaded
            }
            else -> libraryEntries.values.all { it.isDownloaded(allowedTypes) }
        }

        // Once everything is downloaded, a click does nothing. While any entry is downloading, a
        // click stops every entry and redraws. Otherwise a click starts each format the metadata
        // has. The listener captures this call's values, so every redraw sets it again.
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.setOnClickListener {
            if (!allDownloaded) {
                if (libraryEntries.values.any { it.isAnythingDownloading }) {
                    libraryEntries.values.forEach {
                        bookLoadingController.stopLoading(it)
                    }
                    updateDynamicViews()
                } else {
                    loadEpubIfAvailable(metadata)
                    loadAudiobookIfAvailable(metadata)
                    loadEditionIfAvailable(metadata)
                }
            }
        }

        // Three states: selected with the selected label means downloaded, activated with the
        // cancel label means downloading, and neither with the unselected label means not yet
        // downloaded.
        if (allDownloaded) {
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isSelected =
                true
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isActivated =
                false
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButtonLabel.text =
                this.resources.getString(R.string.booklibraryui_detail_secondary_download_selected)
        } else if (libraryEntries.values.any { it.isAnythingDownloading }) {
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isSelected =
                false
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isActivated =
                true
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButtonLabel.text =
                this.resources.getString(R.string.booklibraryui_detail_secondary_cancel_download)
        } else {
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isSelected =
                false
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isActivated =
                false
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButtonLabel.text =
                this.resources.getString(R.string.booklibraryui_detail_secondary_download_unselected)
        }
    }

    /**
     * Runs only when the blurred background is enabled and the cover URL differs from the one
     * already loaded. It then loads the blurred image at the resized cover size and shows it
     * together with its gradient.
     */
    private fun BooklibraryuiFragmentBookDetailsBinding.updateBackgroundCover(metadata: Metadata) {
        if (!blurredBackgroundCoverEnabled) {
            return
        }

        val (coverInfo, coverSize) = coverInfo(metadata)
        val newCoverUrl = coverInfo.url

        // Returning here means an unchanged cover causes no reload on the many redraws from
        // colors, library and network updates.
        if (newCoverUrl == loadedBackgroundCoverUrl) {
            return
        }

        loadedBackgroundCoverUrl = newCoverUrl

        coverImageLoading?.loadBlurredCover(
            context,
            newCoverUrl,
            booklibraryuiDetailCoverHeaderContainer.bookDetailsBlurredCover,
            coverSize.width,
            coverSize.height,
        )

        booklibraryuiDetailCoverHeaderContainer.bookDetailsCoverGradient.visibility = View.VISIBLE
        booklibraryuiDetailCoverHeaderContainer.bookDetailsBlurredCover.visibility = View.VISIBLE
    }

    /**
     * The same rule applies to audiobook, epub and edition. While any entry downloads a format,
     * that format's button is enabled only if some entry is already presentable; otherwise the
     * button is enabled. For example, an audiobook at DOWNLOADING that is not yet PRESENTABLE
     * disables Listen until a later redraw finds it presentable.
     */
    private fun setButtonStates(
        binding: BooklibraryuiFragmentBookDetailsBinding,
        metadata: Metadata,
        libraryEntries: Map<Guid, BookLibraryEntry>,
    ) {
        val audiobookLoading = libraryEntries.values.any {
            it.audiobookState == BookLibraryEntry.State.DOWNLOADING
        }
        val audioReady = libraryEntries.values.any {
            it.audiobookPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE
        }
        // In TRACK mode the listen button plays only that track through openAudiobook(Guid). If
        // the track guid is missing, the click is only logged.
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsListenButton.setOnClickListener {
            if (viewMode == ViewMode.BOOK) {
                openAudiobook(metadata)
            } else {
                secondaryGuid?.let { guid ->
                    openAudiobook(guid)
                } ?: run {
                    Log.warn { "Track id not available" }
                }
            }
        }
        // This one progress indicator is visible while any format downloads. Otherwise it is
        // INVISIBLE, which keeps its layout space.
        if (audiobookLoading) {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsListenButton.isEnabled =
                audioReady
        } else {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsListenButton.isEnabled =
                true
        }

        val epubLoading = libraryEntries.values.any {
            it.epubState == BookLibraryEntry.State.DOWNLOADING
        }
        val epubReady = libraryEntries.values.any {
            it.epubPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE
        }
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsReadButton.setOnClickListener {
            openEpub(metadata)
        }
        if (epubLoading) {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsReadButton.isEnabled =
                epubReady
        } else {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsReadButton.isEnabled = true
        }

        val editionLoading = libraryEntries.values.any {
            it.editionState == BookLibraryEntry.State.DOWNLOADING
        }
        val editionReady = libraryEntries.values.any {
            it.editionPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE
        }
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButton.setOnClickListener {
            openEdition(metadata)
        }
        if (editionLoading) {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButton.isEnabled =
                editionReady
        } else {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButton.isEnabled =
                true
        }

        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryProgress.visibility =
            if (audiobookLoading || epubLoading || editionLoading) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Needs both an activity and metadata. The controller is stored before the menu appears so
     * updateDynamicViews can update it. The menu is shown only after the store and the library
     * have both resolved. The completed flag is null for music.
     */
    private fun openBookActionsMenu() {
        val theActivity = activity ?: return
        val theMetadata = metadata ?: return
        // A new controller is built on each open, and it reports back through bookActionsListener.
        val controller = BookActionsMenuController(bookActionsListener)
        bookActionsMenuController = controller
        Single.zip(readBooksListStore.single, bookLibrary.single) { store, library ->
            val categoryCompleted = if (!theMetadata.isMusic) {
                store.value.isAnyCompleted(theMetadata.guids())
            } else null
            controller.show(
                theActivity,
                library.libraryEntries(theMetadata),
                theMetadata,
                categoryCompleted,
            )
        }.subscribeBy()
    }

    /**
     * Menu callbacks read the metadata current when the user clicks, which can differ from the
     * metadata the menu was opened with.
     */
    private val bookActionsListener = object : BookActionsMenuController.Listener {

        override fun onDidCloseDialog() {
            // Clearing the reference stops updateDynamicViews from updating a closed menu.
            bookActionsMenuController = null
        }

        // DOWNLOAD goes through the IfAvailable helpers, which do nothing when the metadata lacks
        // that format. DELETE removes only the chosen format's entry. Any other action is logged
        // as a warning.
        override fun onDidClickItem(
            type: BookType,
            action: BookActionsMenuController.Action,
        ) {
            val theMetadata = metadata ?: return
            val bookLoadingController = this@BookDetailsFragment.bookLoadingController
            when (type) {
                BookType.AUDIOBOOK -> {
                    when (action) {
                        BookActionsMenuController.Action.DOWNLOAD -> loadAudiobookIfAvailable(theMetadata)
                        BookActionsMenuController.Action.DELETE -> bookLoadingController.deleteLibraryEntry(
                            theMetadata,
                            BookType.AUDIOBOOK,
                        )
                        else -> Log.warn { "Invalid action: $action" }
                    }
                }
                BookType.EPUB -> {
                    when (action) {
                        BookActionsMenuController.Action.DOWNLOAD -> loadEpubIfAvailable(
                            theMetadata,
                        )
                        BookActionsMenuController.Action.DELETE -> bookLoadingController.deleteLibraryEntry(
                            theMetadata,
                            BookType.EPUB,
                        )
                        else -> Log.warn { "Invalid action: $action" }
                    }
                }
                BookType.EDITION -> {
                    when (action) {
                        BookActionsMenuController.Action.DOWNLOAD -> loadEditionIfAvailable(
                            theMetadata,
                        )
                        BookActionsMenuController.Action.DELETE -> bookLoadingController.deleteLibraryEntry(
                            theMetadata,
                            BookType.EDITION,
                        )
                        else -> Log.warn { "Invalid action: $action" }
                    }
                }
            }
        }

        // Only MARK_AS_READ and MARK_AS_UNREAD change anything. Each sets the completed flag for
        // all guids of the item in the store, if a store exists.
        override fun onDidClickMarkAsRead(action: BookActionsMenuController.Action) {
            val md = this@BookDetailsFragment.metadata ?: return
            val completed = when (action) {
                BookActionsMenuController.Action.MARK_AS_READ -> true
                BookActionsMenuController.Action.MARK_AS_UNREAD -> false
                else -> return
            }
            readBooksListStore.get { store ->
                store.value?.setCompleted(md.guids(), completed)
            }
        }
    }

    /**
     * Each load helper starts a download only when the metadata has that format, then redraws so
     * the buttons reflect the new entry state.
     */
    private fun loadEpubIfAvailable(metadata: Metadata) {
        if (metadata.hasEpub) {
            bookLoadingController.loadEpub(metadata)
            updateDynamicViews()
        }
    }

    /**
     * Each open helper hands the item to the loading controller with the current activity, then
     * redraws the dynamic state.
     */
    private fun openEpub(metadata: Metadata) {
        bookLoadingController.openEpub(metadata, activity)
        updateDynamicViews()
    }

    private fun loadAudiobookIfAvailable(metadata: Metadata) {
        if (metadata.hasAudio) {
            bookLoadingController.loadAudiobook(metadata)
            updateDynamicViews()
        }
    }

    /**
     * When a podcast series is kept, the series is opened at this episode's index in its episode
     * list, starting at offset zero. Otherwise the item itself is opened.
     */
    private fun openAudiobook(metadata: Metadata) {
        val pcast = podcastSeries
        if (pcast != null) {
            val podcastForOpening = PodcastSeriesMetadata(pcast)
            bookLoadingController.openAudiobook(
                podcastForOpening,
                activity,
                Position(podcastForOpening.episodes.indexOf(metadata), 0L, 0.0)
            )
        } else {
            bookLoadingController.openAudiobook(metadata, activity)
        }
        updateDynamicViews()
    }

    /**
     * Starts the album at the clicked track: the track's index in audioItems becomes the
     * Position's first value. For example, the third track gives Position(2, 0L, 0.0). A guid not
     * in the list, null audioItems or metadata that is not BookMetadata opens nothing.
     */
    private fun openAudiobook(trackGuid: Guid) {
        val book = metadata as? BookMetadata ?: return
        val trackPosition =
            book.audioItems?.indexOfFirst { it.guid == trackGuid } ?: -1
        if (trackPosition >= 0) {
            val position = Position(trackPosition, 0L, 0.0)
            bookLoadingController.openAudiobook(book, activity, position)
        }
    }

    private fun loadEditionIfAvailable(metadata: Metadata) {
        if (metadata.hasEdition) {
            bookLoadingController.loadEdition(metadata)
            updateDynamicViews()
        }
    }

    private fun openEdition(metadata: Metadata) {
        bookLoadingController.openEdition(metadata, activity)
        updateDynamicViews()
    }

    /**
     * The second argument to updateViewsWithViewState is null, so only the loading and error
     * overlays react to the state.
     */
    private fun setViewState(viewState: ViewState, ) {
        val theBinding = binding ?: return
        this.viewState = viewState

        val loading = theBinding.booklibraryuiBookDetailLoading.root
        val error = theBinding.booklibraryuiBookDetailLoadingError.root

        updateViewsWithViewState(viewState, null, loading, error)
    }

    /**
     * The first when only shows toasts. The second asks the loading controller to open a book
     * whose opening is pending once its entry changes presentation state or finishes loading. All
     * other paths end with updateDynamicViews.
     */
    private fun handleLoadingEvent(
        event: BookLibraryEntry.LoadingEvent,
    ) {
        Log.debug { event.toString() }

        when (event) {
            is BookLibraryEntry.LoadingEvent.ChangedPresentationState -> {}
            is BookLibraryEntry.LoadingEvent.LoadCompleted -> {}
            is BookLibraryEntry.LoadingEvent.LoadFailed -> {
                errorToastMessage(event.failureReason)?.let {
                    Toast.makeText(context, it, Toast.LENGTH_LONG).show()
                }
            }
            is BookLibraryEntry.LoadingEvent.LoadStartFailed -> {
                Toast.makeText(
                    context,
                    R.string.booklibraryui_could_not_start_download,
                    Toast.LENGTH_LONG,
                ).show()
            }
            is BookLibraryEntry.LoadingEvent.LoadWillStart -> {}
            is BookLibraryEntry.LoadingEvent.LoadDidStart -> {}
            is BookLibraryEntry.LoadingEvent.DownloadProgress -> {}
            is BookLibraryEntry.LoadingEvent.LoadStopped -> {}
        }

        when (event) {
            is BookLibraryEntry.LoadingEvent.ChangedPresentationState, is BookLibraryEntry.LoadingEvent.LoadCompleted,
            -> {
                // Series metadata is preferred when a podcast series is kept. With no metadata at
                // all, the method returns before the redraw.
                val metadata = podcastSeries?.let { PodcastSeriesMetadata(it) } ?: metadata ?: return
                bookLoadingController.startOpeningBookIfPending(
                    event.bookLibraryEntry,
                    metadata,
                    event.type,
                    activity,
                )
            }

            is BookLibraryEntry.LoadingEvent.LoadStartFailed,
            is BookLibraryEntry.LoadingEvent.LoadFailed,
            is BookLibraryEntry.LoadingEvent.LoadWillStart,
            is BookLibraryEntry.LoadingEvent.LoadDidStart,
            is BookLibraryEntry.LoadingEvent.DownloadProgress,
            is BookLibraryEntry.LoadingEvent.LoadStopped,
            -> {}
        }

        updateDynamicViews()
    }

    /**
     * NoAccess and NoEntitlements give null, so no toast is shown for them. NotFound has its own
     * text, and the other reasons share the generic download-failed text. The when is an
     * expression and must cover every FailureReason, so a new reason needs a branch here.
     */
    @StringRes
    private fun errorToastMessage(failureReason: FailureReason): Int? {
        return when (failureReason) {
            FailureReason.NoAccess,
            FailureReason.NoEntitlements,
            -> null
            FailureReason.Network,
            is FailureReason.MissingMetadata,
            FailureReason.BookDownloadFailed,
            FailureReason.Other,
            -> R.string.booklibraryui_download_failed
            FailureReason.NotFound -> R.string.booklibraryui_download_failed_not_found
        }
    }

    /**
     * Does nothing in TRACK mode. getOrCreateLibraryEntry may create an entry for the book, and
     * the entry's existing audiobook player, if any, is passed to the song list.
     */
    private fun populateSongs(
        binding: BooklibraryuiFragmentBookDetailsBinding,
        book: BookMetadata
    ) {
        if (viewMode == ViewMode.TRACK) return
        val theMetadata = metadata ?: return
        val library = bookLibrary.get()
        val libraryEntry = library?.getOrCreateLibraryEntry(book)
        val existingAudioPlayer = libraryEntry?.existingAudiobookPlayer()

        // The cover size comes from the stored metadata, not from the book parameter.
        val coverSize = coverInfo(theMetadata).second

        val resources = resources
        val layoutInflater = layoutInflater

        if (resources != null && layoutInflater != null) {
            songListController.populateSongs(
                binding.bookDetailsSongsContainer,
                book,
                coverSize,
                resources,
                layoutInflater,
                existingAudioPlayer,
                coverInfoProvider.get(),
            )
        }
    }

    /**
     * Opens a new detail screen in TRACK mode for the clicked track, with the current metadata's
     * guid as the album and its kind as the media kind.
     */
    private fun showDetailsForTrack(trackGuid: Guid) {
        val theMetadata = metadata ?: return
        val fragment = createTrackDetailsFragment(theMetadata.guid, trackGuid, theMetadata.kind)

        openFragmentInCurrentBookLibraryTab(fragment)
    }

    /**
     * Both registrations use the guids of the current metadata. launchIn(lifecycleScope) ties the
     * collector to the fragment's lifecycle, so it also stops when the fragment is destroyed.
     */
    private fun registerListenersRequiringMetadata() {
        val theMetadata = metadata ?: return

        // Only handle loading events that concern this item.
        loadingEventsJob?.cancel()
        loadingEventsJob = bookLoadingController.loadingEvents.filter { event ->
            theMetadata.guids().contains(event.bookLibraryEntry.guid)
        }.onEach {
            handleLoadingEvent(it)
        }.launchIn(lifecycleScope)

        // bookPositionListener is registered for every guid, and callers unregister first so it is
        // not attached twice.
        theMetadata.guids().forEach { guid ->
            bookPositions.get { it.register(guid, bookPositionListener) }
        }
    }

    /**
     * Removes the position listener for the guids of the metadata current at call time. The
     * loading-events job is left as it is.
     */
    private fun unregisterListenersRequiringMetadata() {
        val theMetadata = metadata ?: return

        theMetadata.guids().forEach { guid ->
            bookPositions.get { it.unregister(guid, bookPositionListener) }
        }
    }

    /**
     * The presenter is created only when a ratings provider exists. Without one, rateViewPresenter
     * stays null and the rate button opens nothing.
     */
    private fun configureRateViewPresenter(metadata: Metadata) {
        val ratingsProvider =
            ratingsProvider.single
        val bookEventLogger = bookEventLogger
            .single
        Single.zip(ratingsProvider, bookEventLogger) { provider, logger ->
            Pair(provider.value, logger)
        }.subscribeBy(onSuccess = { (provider, logger) ->
            provider?.let {
                rateViewPresenter =
                    RateViewPresenter(
                        it,
                        metadata,
                        logger.value,
                        Provider.tokenProvider,
                    )
            }
        })
    }

    private fun closeViewIfNeeded(unavailableGuids: Collection<Guid>) {
        // Without a view this screen lies under another one, which popBackStack would close.
        if (view == null) return
        // Only the item guid is compared: the episode for podcasts, the album for tracks.
        if (unavailableGuids.contains(itemGuid)) {
            Log.debug { "Book is no longer available, closing view if possible" }
            runCatching {
                CompatUtils.getCompatFragmentManager(this)?.popBackStack()
            }.recover { Log.warn(it) }
        }
    }

    /**
     * Runs once per load, on the first metadata: it builds the rate presenter for that metadata
     * and logs the open event when a logger exists.
     */
    private fun loadMetadataWithAnalyticsCallback() {
        loadMetadata().subscribeBy(onSuccess = { metadata ->
            configureRateViewPresenter(metadata)

            bookEventLogger.get {
                it.value?.logEvent("Did open book details view", metadata)
            }
        })
    }

    /**
     * Returns a Single that succeeds with the first non-null metadata from either fetch. It fails
     * at once when the item guid is missing, or when a podcast has no podcast guid.
     */
    private fun loadMetadata(): Single<Metadata> {
        itemGuid?.let { itemGuid ->
            val firstLoadSubject = SingleSubject.create<Metadata>()
            setViewState(ViewState.LOADING)
            if (mediaKind != MediaKind.PODCAST) {
                fetchBookMetadata(itemGuid, firstLoadSubject)
            } else {
                secondaryGuid?.let { podcastGuid ->
                    fetchPodcastMetadata(itemGuid, podcastGuid, firstLoadSubject)
                } ?: run {
                    return Single.error(Exception("no podcast guid available"))
                }
            }
            return firstLoadSubject
        } ?: run {
            return Single.error(Exception("no guid available"))
        }
    }

    /**
     * Subscribes to the local and remote metadata stream. Each result carries a source: DISK
     * results redraw right away, and the NETWORK result is treated as the last one.
     */
    private fun fetchBookMetadata(guid: Guid, firstLoadSubject: SingleSubject<Metadata>) {
        // Declared before it is assigned so the callbacks can dispose their own subscription.
        var disposable: Disposable? = null
        disposable = metadataProvider.single
            .toObservable()
            .flatMap {
                it.localAndRemoteMetadata(guid)
            }
            .doOnComplete {
                // Disposal is idempotent, so disposing here and again through disposeBag is
                // harmless.
                disposable?.dispose()
            }
            .subscribeBy(
                onNext = { result ->
                    result.metadata?.let {
                        // Every non-null result replaces the metadata and re-registers the
                        // listeners. Only the first result completes firstLoadSubject.
                        metadata = it
                        unregisterListenersRequiringMetadata()
                        registerListenersRequiringMetadata()
                        if (!firstLoadSubject.hasValue())
                            firstLoadSubject.onSuccess(it)
                    }
                    when (result.source) {
                        ResultSource.DISK -> {
                            Log.debug { "Got local metadata: ${result.metadata?.guid}" }

                            metadata?.let {
                                updateAllViews(it)
                            }
                        }

                        ResultSource.NETWORK -> {
                            // For example, disk gives a cached copy and network returns an equal
                            // object. That counts as not updated, the error state is skipped
                            // because metadata exists, and the view is still redrawn with
                            // metadataUpdated true.
                            if (result.metadata == null || result.metadata == metadata) {
                                Log.debug { "Could not get remote metadata or metadata not updated." }

                                if (metadata == null) {
                                    setViewState(ViewState.ERROR)
                                }
                            } else {
                                Log.debug { "Got remote metadata: ${result.metadata?.guid}" }
                            }
                            metadata?.let {
                                updateAllViews(it, true)
                            }
                            // The remote result is the last one needed.
                            disposable?.dispose()
                        }
                    }
                },
                onError = {
                    if (metadata == null) {
                        // The error overlay appears only when nothing has loaded yet. With cached
                        // metadata, the screen keeps showing it.
                        Log.error(it)
                        setViewState(ViewState.ERROR)
                    }
                }
            )
        // Added to the bag so onDestroy ends a fetch that is still running.
        disposeBag.add(disposable)
    }

    private fun fetchPodcastMetadata(
        episodeGuid: Guid,
        podcastGuid: Guid,
        firstLoadSubject: SingleSubject<Metadata>
    ) {
        // Results are delivered on the UI scheduler. Each emitted podcast is searched for the
        // episode. If found, the episode becomes metadata and is drawn; if not, the error state is
        // set.
        podcastProvider.single
            .toObservable()
            .flatMap {
                // Throwing inside flatMap sends a missing provider or a missing podcast to
                // onError.
                val podcastProvider = it.value ?: throw Error("Podcast provider not set")
                podcastProvider.podcast(podcastGuid)
                    ?: throw Error("Podcast provider not set")
            }
            .observeOn(UiScheduler.scheduler)
            .subscribeBy(
                onNext = { podcast ->
                    val episode = podcast.episodes?.firstOrNull { it.guid == episodeGuid }
                    episode?.let {
                        metadata = it
                        // The whole podcast is kept only when continuous playback is enabled, and
                        // this decides how openAudiobook and handleLoadingEvent open the item.
                        podcastSeries = if (continuousPodcastPlaybackEnabled) podcast else null
                        unregisterListenersRequiringMetadata()
                        registerListenersRequiringMetadata()
                        if (!firstLoadSubject.hasValue()) {
                            firstLoadSubject.onSuccess(it)
                        }
                        updateAllViews(it)
                    } ?: run { setViewState(ViewState.ERROR) }
                },
                onError = {
                    if (metadata == null) {
                        Log.error(it)
                        setViewState(ViewState.ERROR)
                    }
                }
            ).disposeIn(disposeBag)
    }

    private fun configureReadingList(binding: BooklibraryuiFragmentBookDetailsBinding) {
        // Created once per view. Later refreshes go through
        // readingListController.update().
        if (readingListController != null) {
            return
        }
        // Needs metadata and the library. Until both exist the field stays null, and a later
        // redraw tries again.
        val metadata = metadata ?: return
        val library = bookLibrary.get() ?: return
        val button = binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButton
        val label = binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButtonLabel
        readingListController = ReadingListViewController(button, label, library, metadata, Provider.tokenProvider)
    }

    /**
     * Reset on every TRACK redraw: the button is deselected, gets the add-to-playlist label, and a
     * click opens AddToPlaylistFragment for the album and track in the current tab. The click does
     * nothing if either guid is missing.
     */
    private fun configureAddToPlaylist(binding: BooklibraryuiFragmentBookDetailsBinding) {
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButton.isSelected = false
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButtonLabel.setText(
            getString(R.string.booklibraryui_secondary_add_to_playlist)
        )
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButton.setOnClickListener {
            val albumGuid = itemGuid ?: return@setOnClickListener
            val trackGuid = secondaryGuid ?: return@setOnClickListener
            val fragment = AddToPlaylistFragment.create(albumGuid, trackGuid)
            openFragmentInCurrentBookLibraryTab(fragment)
        }
    }

    /**
     * The track's own cover is used only in TRACK mode, for PLAYLIST metadata, when a track guid
     * exists. Otherwise the metadata cover is used, and CoverInfo.empty when the provider is
     * unavailable. The size is the cover resized to coverImageWidth.
     */
    private fun coverInfo(metadata: Metadata): Pair<CoverInfo, IntSize> {
        val coverInfo = if (viewMode == ViewMode.TRACK
            && metadata.kind == MediaKind.PLAYLIST
            && secondaryGuid != null
        ) {
            coverInfoProvider.get()?.coverInfoForTrack(secondaryGuid!!)
        } else {
            coverInfoProvider.get()?.coverInfoForMetadata(metadata)
        } ?: CoverInfo.empty
        return Pair(coverInfo, coverInfo.resizedDimensions(coverImageWidth))
    }

    /**
     * Receives continuous position updates and ignores the callback arguments. It combines the
     * read-books completed flag with the position maps for all guids of the item, then updates the
     * progress overlay with text progress for the text guid and audio progress for the audio guid.
     * It does nothing without a binding, metadata or overlay.
     */
    private val bookPositionListener = PositionUpdate(
        continuousUpdates = true,
        callback = { _, _, _ ->
            val localBinding = binding ?: return@PositionUpdate
            val localMetadata = metadata ?: return@PositionUpdate

            val audiobookFinished = readBooksListStore.single.map { store ->
                store.value.isAnyCompleted(localMetadata.guids())
            }
            val bookPositionsSingle = bookPositions.single.flatMap { provider ->
                provider.positions(localMetadata.guids().toList())
            }
            Single.zip(audiobookFinished, bookPositionsSingle) { finished, position ->
                Triple(finished, position.first, position.second)
            }.subscribeBy(
                onSuccess = { (audiobookFinished, textProgress, audiobookProgress) ->
                    progressOverlay?.update(
                        localBinding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiProgressOverlay.root,
                        localBinding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiProgressOverlay.booklibraryuiProgressOverlayText,
                        textProgress[localMetadata.textGuid],
                        audiobookProgress[localMetadata.audioGuid],
                        audiobookFinished,
                        metadata?.isMusic ?: false,
                    )
                }
            )
        }
    )
}
