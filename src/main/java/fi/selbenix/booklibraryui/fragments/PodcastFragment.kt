/*
 * Shows the episode list of one podcast, found by the Guid stored in the fragment's arguments.
 * updateFeed subscribes to the podcast provider, and each podcast it emits goes through updateView
 * into a PodcastViewModel that is handed to the PodcastAdapter; the same emission restarts a
 * coroutine that watches loading events for this podcast. Taps come back from the adapter's
 * listener observable into onListenerEvent, which opens a details fragment, opens the player
 * activity, or asks the loading controller to open the episode, keeping it in pendingOpenPodcast
 * until a matching loading event arrives. Subscriptions tied to the view sit in disposeBag,
 * cleared in onDestroyView and disposed in onDestroy.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.adapters.PodcastAdapter
import fi.selbenix.booklibraryui.adapters.PodcastListEvent
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentPodcastBinding
import fi.selbenix.booklibraryui.feed.Podcast
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.feed.ViewState
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry.LoadingEvent
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booklibraryui.updateViewsWithViewState
import fi.selbenix.booklibraryui.viewmodel.PodcastViewModel
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Registers itself as a player listener in onViewCreated and unregisters in onDestroyView, so
 * playback callbacks only arrive while a view exists.
 */
internal class PodcastFragment : ActionBarUpdatingFragment(), PlayerEventListener {
    override val actionBarId: Int? get() {
        return R.id.booklibraryui_navigation_podcast
    }

    override val actionBarTitle: String? get() {
        return null
    }

    private val podcastProvider = Provider.podcastProvider
    private val bookLibrary = Provider.bookLibrary
    private val readBooksListStore = Provider.readBooksListStore

    /**
     * Cleared rather than disposed when the view goes, so it can take new subscriptions when the
     * view is recreated; disposed for good in onDestroy.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Last podcast emitted by the feed, reused by the read-list and playback callbacks to redraw
     * and by continuous playback to build the series.
     */
    private var podcast: Podcast? = null
    /**
     * Held apart from disposeBag so updateFeed can replace just this subscription.
     */
    private var podcastFeedDisposable: Disposable? = null
    /**
     * Cancelled and replaced on every podcast emission; it runs in the view lifecycle scope, so it
     * also ends with the view.
     */
    private var loadingStateListenerJob: Job? = null
    /**
     * Metadata asked to be opened, consumed by the first ChangedPresentationState or LoadCompleted
     * event that passes the filter.
     */
    private var pendingOpenPodcast: Metadata? = null

    /**
     * Starts as LOADING and outlives the view, so onViewCreated can restore it on a recreated
     * view.
     */
    private var viewState: ViewState = ViewState.LOADING

    /**
     * Null until the first podcast is drawn; while null, a feed error switches to the ERROR
     * screen, otherwise existing content stays visible.
     */
    private var viewModel: PodcastViewModel? = null

    private var binding: BooklibraryuiFragmentPodcastBinding? = null
    private var listView: RecyclerView? = null
    private var listAdapter: PodcastAdapter? = null

    private val bookLoadingController get() = Provider.bookLoadingController

    /**
     * On API 33 and later the typed getParcelable is used, earlier the untyped one with a safe
     * cast; null when there are no arguments or the value is not a Guid, and then feed loading and
     * tap handling do nothing.
     */
    private val podcastId: Guid?
        get() = with(arguments) {
            if (Build.VERSION.SDK_INT >= 33) this?.getParcelable(KEY_PODCAST_ID, Guid::class.java) else this?.getParcelable<Parcelable>(KEY_PODCAST_ID) as? Guid
        }

    /**
     * False when the fragment is not attached, because the resource lookup needs a context.
     */
    private val continuousPodcastPlaybackEnabled: Boolean
        get() = context?.resources?.getBoolean(R.bool.booklibraryui_enable_continuous_podcast_playback) ?: false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = BooklibraryuiFragmentPodcastBinding.inflate(inflater, container, false)
        this.binding = binding

        // The adapter gets the current view model so a recreated view shows previous content at
        // once; its event subscription lives in disposeBag.
        val listAdapter = PodcastAdapter(inflater).apply {
            viewModel = this@PodcastFragment.viewModel
            listener.subscribeBy(
                    onNext = { onListenerEvent(it) }
            ).disposeIn(disposeBag)
        }

        listView = binding.booklibraryuiPodcastRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
        }

        this.listAdapter = listAdapter

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bookLibrary.get()?.addAudiobookPlayerEventListener(this)

        // If the store has no value yet, a single Unit is emitted so the list is redrawn once;
        // otherwise each didChange emission redraws, but only after a podcast has loaded.
        readBooksListStore.single.toObservable()
                .flatMap { it.value?.didChange ?: Observable.just(Unit) }
                .subscribeBy {
                    podcast?.let { updateView(it) }
                }
                .disposeIn(disposeBag)

        // Applies the state kept from before, which needs the binding set in onCreateView.
        setViewState(viewState)
        updateFeed()
    }

    override fun onDestroyView() {
        binding = null
        bookLibrary.get()?.removeAudiobookPlayerEventListener(this)
        listView = null
        listAdapter = null
        podcastFeedDisposable?.dispose()
        podcastFeedDisposable = null
        disposeBag.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposeBag.dispose()
        super.onDestroy()
    }

    /**
     * A library update re-subscribes to the feed, replacing the earlier subscription.
     */
    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        updateFeed()
    }

    private fun updateFeed() {
        val podcastId = this.podcastId ?: return

        // Only one feed subscription is active at a time.
        podcastFeedDisposable?.dispose()

        // An unset provider raises an error that onError logs; the ERROR screen is shown only when
        // no view model exists yet.
        podcastFeedDisposable = podcastProvider.single.toObservable()
                .flatMap { it.value?.podcast(podcastId) ?: throw Error("Podcast provider not set") }
                .observeOn(UiScheduler.scheduler)
                .subscribeBy(
                        onError = {
                            Log.error(it)
                            if (viewModel == null) setViewState(ViewState.ERROR)
                        },
                        onNext = { podcast ->
                            updateView(podcast)

                            this.podcast = podcast
                            loadingStateListenerJob?.cancel()
                            loadingStateListenerJob = bookLoadingController.loadingEvents
                                    .filter {
                                        // In continuous mode the whole series is opened as one
                                        // entry, so events match the podcast's own guid; otherwise
                                        // they match any episode, and a podcast without episodes
                                        // matches nothing.
                                        if (continuousPodcastPlaybackEnabled) {
                                            podcast.guid == it.bookLibraryEntry.guid
                                        } else {
                                            podcast.episodes?.any { episode ->
                                                episode.guid == it.bookLibraryEntry.guid
                                            } ?: false
                                        }
                                    }
                                    .onEach {
                                        handleLoadingEvent(it)
                                    }
                                    .launchIn(viewLifecycleOwner.lifecycleScope)
                        }
                )
    }

    private fun updateView(podcast: Podcast, player: AudiobookPlayer? = null) {
        val bookLibrary = this.bookLibrary.get() ?: return

        var audiobookPlayer: AudiobookPlayer? = player ?: bookLibrary.audiobookPlayer

        // The library's player is only used when it is playing an episode of this podcast
        if (player == null && audiobookPlayer != null) {
            // If the player's current table-of-contents entry is not an episode of this podcast,
            // or the podcast has no episodes, no player is passed on and the list shows no
            // playback.
            audiobookPlayer = if (podcast.episodes?.find { it.guid == audiobookPlayer?.currentTocEntry?.guid } != null) audiobookPlayer
            else null
        }

        val viewModel = PodcastViewModel.from(podcast, audiobookPlayer, readBooksListStore.get()?.value)

        // Relies on PodcastViewModel equality: an equal model skips the full notifyDataSetChanged,
        // and only a changed one sets CONTENT.
        if (viewModel != this.viewModel) {
            this.viewModel = viewModel
            viewState = ViewState.CONTENT
            listAdapter?.viewModel = viewModel
            listAdapter?.notifyDataSetChanged()
        }
        // Runs even when nothing changed, so a view recreated in the meantime shows the current
        // state.
        setViewState(viewState)
    }

    private fun onListenerEvent(event: PodcastListEvent) {
        val podcastId = this.podcastId ?: return
        val bookLibrary = this.bookLibrary.get() ?: return
        // A tap is ignored when the podcast id, library or context is missing.
        val context = this.context ?: return
        when (event) {
            is PodcastListEvent.ItemClicked -> openDetailView(podcastId, event.episodeGuid)
            is PodcastListEvent.ItemCoverClicked -> {
                val currentlyPlayingAudiobookId = bookLibrary.audiobookPlayer?.currentTocEntry?.guid
                // Tapping the cover of the episode already playing opens the player activity
                // instead of loading it again.
                if (currentlyPlayingAudiobookId == event.episode.guid) {
                    val intent = bookLibrary.audiobookPlayer!!.audiobook.intentForPlayerActivity(context, null)
                    if (intent != null) context.startActivity(intent)
                } else {
                    // For a tap on the third episode the position is index 2 in the series'
                    // episode list with both other values zero; the tap is dropped if no podcast
                    // has loaded yet.
                    val (metadata, position) = if (continuousPodcastPlaybackEnabled) {
                        // Use podcast as the metadata to enable continuous play back
                        val seriesFromPodcast = PodcastSeriesMetadata(podcast ?: return)
                        // Start from the tapped episode
                        val position = Position(seriesFromPodcast.episodes.indexOf(event.episode), 0L, 0.0)
                        seriesFromPodcast to position
                    } else {
                        // Play only the episode that user tapped
                        event.episode to null
                    }
                    // Kept so handleLoadingEvent can finish opening once loading reports
                    // completion.
                    pendingOpenPodcast = metadata
                    bookLoadingController.openAudiobook(metadata, activity, position)
                }
            }
        }
    }

    private fun openDetailView(seriesId: Guid, bookId: Guid) {
        // Details are keyed by the podcast id and the tapped episode's guid.
        openFragmentInCurrentBookLibraryTab(BookDetailsFragment.createPodcastDetailsFragment(seriesId, bookId))
    }

    private fun handleLoadingEvent(event: LoadingEvent) {
        when (event) {
            is LoadingEvent.DownloadProgress,
            is LoadingEvent.LoadDidStart,
            is LoadingEvent.LoadFailed,
            is LoadingEvent.LoadStartFailed,
            is LoadingEvent.LoadStopped,
            is LoadingEvent.LoadWillStart -> {}
            is LoadingEvent.ChangedPresentationState,
            is LoadingEvent.LoadCompleted -> {
                // Cleared before the call, so a second matching event does nothing.
                val pendingOpenPodcast = this.pendingOpenPodcast ?: return
                this.pendingOpenPodcast = null
                bookLoadingController.startOpeningBookIfPending(event.bookLibraryEntry, pendingOpenPodcast, event.type, activity)
            }
        }
    }

    private fun setViewState(viewState: ViewState) {
        // Without a view this returns before storing the state.
        val binding = this.binding ?: return

        this.viewState = viewState

        // Switches visibility between the list, the loading view and the error view.
        updateViewsWithViewState(
                viewState,
                binding.booklibraryuiPodcastRecyclerView,
                binding.booklibraryuiLibraryLoading.root,
                binding.booklibraryuiLibraryLoadingError.root,
        )
    }

    /**
     * The callback's player is passed in directly, so updateView uses it without checking that it
     * plays this podcast; nothing happens before a podcast has loaded.
     */
    override fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: PlayerEventListener.State) {
        val podcast = this.podcast ?: return
        updateView(podcast, audiobookPlayer)
    }

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_PODCAST_ID = "podcastId"

        /**
         * Create [PodcastFragment] with given [Podcast].
         * @param title title of podcast to be presented.
         * @param podcastId id of podcast to be presented.
         */
        fun createPodcastFragment(title: String?, podcastId: Guid): PodcastFragment =
            PodcastFragment().apply {
                // The id is read back through the podcastId getter; the title is stored under
                // KEY_TITLE.
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putParcelable(KEY_PODCAST_ID, podcastId)
                }
            }
    }
}
