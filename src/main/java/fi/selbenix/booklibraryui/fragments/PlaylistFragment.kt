/*
 * Shows one playlist as a list of tracks and lets the user edit, reorder, delete, download and
 * play it, or build a new playlist around a single track. The arguments carry a playlist guid, a
 * new-track guid or both, and they decide which playlist is shown and whether saving creates a
 * playlist or edits one. Every change funnels into updateViews: store updates, player events,
 * download events and edits. updateViews rebuilds a PlaylistViewModel from playlist() and the
 * current state, and redraws only when the model differs from the one last shown. Edits live in
 * editedPlaylist until commitEdits sends them to the PlaylistStore, after which the arguments are
 * rewritten to point at the saved playlist.
 */
package fi.selbenix.booklibraryui.fragments

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.DOWN
import androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback
import androidx.recyclerview.widget.ItemTouchHelper.UP
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.ModalSpinner
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.adapters.PlaylistAdapter
import fi.selbenix.booklibraryui.adapters.PlaylistViewHolder
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentPlaylistBinding
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booklibraryui.playlists.DownloadStartResult
import fi.selbenix.booklibraryui.playlists.PlaylistDownloadManager
import fi.selbenix.booklibraryui.playlists.PlaylistEdit
import fi.selbenix.booklibraryui.playlists.PlaylistOpeningPolicy
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModel
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModelItem
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.CompatUtils
import io.reactivex.disposables.CompositeDisposable

/**
 * Receives adapter callbacks as PlaylistAdapter.Listener and playback changes as
 * PlayerEventListener; both paths end in updateViews or in changes to editedPlaylist.
 */
class PlaylistFragment :
    ActionBarUpdatingFragment(), PlaylistAdapter.Listener, PlayerEventListener {
    /**
     * get() can return null and the Optional can be empty, so every use reads it with ?. and bails
     * out when the store is absent.
     */
    private val playlistStore: ProviderSingleWrapper<Optional<PlaylistStore>> = Provider.playlistStore
    private val coverInfoProvider: ProviderSingleWrapper<CoverInfoProvider> = Provider.coverInfoProvider
    private val appContentProvider: ProviderSingleWrapper<AppContentProvider> = Provider.appContentProvider
    /**
     * Holds the store, colour, download-event, edit and delete subscriptions; it is cleared in
     * onDestroyView, so these subscriptions live only as long as the view.
     */
    private val disposeBag: CompositeDisposable = CompositeDisposable()
    private val bookLibrary: ProviderSingleWrapper<BookLibrary> = Provider.bookLibrary
    /**
     * Screen mode (None or Editing) plus the waiting flag that drives the modal spinner. It is
     * passed into each new view model, so changing it has no visible effect until updateViews
     * runs.
     */
    private var state: PlaylistViewModel.State = PlaylistViewModel.State.None(false)
    private var binding: BooklibraryuiFragmentPlaylistBinding? = null
    private var modalSpinner: ModalSpinner? = null
    /**
     * The model currently shown. updateViews compares new models against it to skip redundant
     * redraws, so setting it to null forces the next call to redraw.
     */
    private var viewModel: PlaylistViewModel? = null
    /**
     * Playlist built in onCreate when a track is being added. It stands in for the stored playlist
     * in playlist() until a save succeeds.
     */
    private var tentativePlaylist: PlaylistResponse? = null
    /**
     * Working copy while editing. It takes precedence over everything else in playlist(), and null
     * means there are no unsaved edits.
     */
    private var editedPlaylist: PlaylistResponse? = null
    private var listAdapter: PlaylistAdapter? = null
    private var listView: RecyclerView? = null
    /**
     * Created lazily by downloadManager() and disposed together with the view.
     */
    private var downloadManager: PlaylistDownloadManager? = null
    override val actionBarId: Int? get() {
        return R.id.booklibraryui_navigation_playlist
    }

    override val actionBarTitle: String? get() {
        // A transparent action bar gets no title. Otherwise the current view model's title is
        // used, which is null before any model is built.
        return if (!getHasTransparentActionBar()) viewModel?.title else null
    }

    private fun getHasTransparentActionBar(): Boolean {
        // Falls back to false when the fragment has no context.
        return context?.resources?.getBoolean(R.bool.booklibraryui_book_detail_view_transparent_action_bar)
            ?: false
    }

    private val playlistGuid: Guid?
        get() {
            return arguments?.let {
                // API 33 and above use the typed getParcelable; older versions use the untyped one
                // with a safe cast. Either way, a missing key or a value of another type yields
                // null.
                if (Build.VERSION.SDK_INT >= 33) {
                    it.getParcelable(KEY_PLAYLIST_GUID, Guid::class.java)
                } else {
                    it.getParcelable<Parcelable?>(KEY_PLAYLIST_GUID) as? Guid
                }
            }
        }

    private val newTrackGuid: Guid?
        get() {
            return arguments?.let {
                if (Build.VERSION.SDK_INT >= 33) {
                    it.getParcelable(KEY_NEW_TRACK_GUID, Guid::class.java)
                } else {
                    it.getParcelable<Parcelable?>(KEY_NEW_TRACK_GUID) as? Guid
                }
            }
        }

    private val isNewPlaylist: Boolean
        get() {
            // True only for the create(track) form: there is a track to add but no playlist to add
            // it to.
            return playlistGuid == null && newTrackGuid != null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When opened with a new track, start editing a playlist containing it: either a
        // new playlist with just that track, or the existing playlist with the track appended.
        val newTrackGuid = newTrackGuid
        if (newTrackGuid != null) {
            // For an existing playlist, both calls to playlist() read the store, since
            // editedPlaylist and tentativePlaylist are still null here. For example, stored tracks
            // [A,B] with new track C give [A,B,C]. If the store has no such playlist,
            // tentativePlaylist stays null.
            this.tentativePlaylist =
                if (isNewPlaylist) PlaylistResponse.new(listOf(newTrackGuid), "")
                else playlist()?.copy(tracks = playlist()!!.tracks.toMutableList().plus(newTrackGuid))
            // Copies the tentative playlist into editedPlaylist, so the screen opens in edit mode
            // with the track already in place; nothing is saved until commitEdits.
            startEditing()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = BooklibraryuiFragmentPlaylistBinding.inflate(inflater, container, false)
        this.binding = binding

        // Setup the recycler view
        listAdapter = PlaylistAdapter(inflater, this)
        listView = binding.booklibraryuiPlaylistRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
        }
        // itemTouchHelper is a property initialised at construction, so it already exists here. It
        // must be attached to the recycler to receive drags.
        itemTouchHelper.attachToRecyclerView(listView)
        // Makes sure the recycler view doesn't hide behind the ActionBar
        val lp = listView?.layoutParams as? ConstraintLayout.LayoutParams
        // With a transparent bar the list starts at the top of the parent, underneath the bar;
        // otherwise it is constrained to start below the bar.
        if (getHasTransparentActionBar()) {
            lp?.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            binding.booklibraryCustomActionBar.root.setBackgroundColor(Color.TRANSPARENT)
        } else {
            lp?.topToBottom = R.id.booklibrary_custom_action_bar
        }
        // Registers this fragment for onBookLibraryUpdated and onPlaybackStateChanged once the
        // library resolves.
        bookLibrary.single.subscribeBy(onSuccess = { bookLibrary ->
            bookLibrary.addAudiobookPlayerEventListener(this@PlaylistFragment)
        }).disposeIn(disposeBag)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The edit button switches between None and Editing through toggleEditing.
        binding?.root?.findViewById<View>(R.id.booklibraryui_action_bar_playlist_edit_button)
            ?.setOnClickListener { _ -> toggleEditing() }

        val playlistStore: PlaylistStore? = playlistStore.get()?.value
        val didUpdate = playlistStore?.didUpdate
        // Store updates rebuild the model. No subscription is made when the store is not available
        // at this moment.
        didUpdate?.subscribeBy(onNext = {
            updateViews()
        })?.let { disposeBag.add(it) }

        // Colour changes do not alter the model, so the adapter is told to rebind directly instead
        // of going through updateViews.
        ColorProvider.colorsUpdated.subscribeBy(onNext = {
            listAdapter?.notifyDataSetChanged()
        }).disposeIn(disposeBag)
        // Initial draw. Since viewModel is null here, any non-null model passes the equality check
        // in updateViews.
        updateViews()
    }

    override fun onDestroyView() {
        // Releases everything tied to the view. viewModel is set to null so a recreated view
        // redraws fully. The download manager is dropped so a new one, subscribed into the emptied
        // disposeBag, is built on demand.
        binding = null
        bookLibrary.single.subscribeBy(onSuccess = { bookLibrary ->
            bookLibrary.removeAudiobookPlayerEventListener(this@PlaylistFragment)
        }).disposeIn(disposeBag)
        modalSpinner?.dismiss()
        modalSpinner = null
        disposeBag.clear()
        viewModel = null
        listView = null
        listAdapter?.listener = null
        listAdapter = null
        downloadManager?.dispose()
        downloadManager = null
        super.onDestroyView()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        // Library changes trigger a rebuild; updateViews drops the result if it equals the current
        // model.
        updateViews()
    }

    /* PlaylistAdapter.Listener() */

    override fun onDidClickListenButton(item: PlaylistViewModelItem) {
        // No Position is given, so the store chooses where playback starts.
        openPlaylist()
    }

    override fun onDidStartDrag(viewHolder: PlaylistViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
    }

    override fun onDidClickItem(item: PlaylistViewModelItem) {
        // Only track rows open details. The lookup stops silently if the provider or the album
        // metadata is missing.
        val track = item as? PlaylistViewModelItem.Track ?: return
        val appContentProvider = appContentProvider.get() ?: return
        val metadata = appContentProvider.albumMetadata(track.albumGuid) ?: return
        val trackGuid: Guid = track.guid
        openFragmentInCurrentBookLibraryTab(
            BookDetailsFragment.createTrackDetailsFragment(track.albumGuid, trackGuid, metadata.kind)
        )
    }

    override fun onDidClickCover(item: PlaylistViewModelItem) {
        val track = item as? PlaylistViewModelItem.Track ?: return
        // Opens the playlist at a Position built from the tapped track's index, with the remaining
        // two values zero.
        openPlaylist(Position(track.index, 0, 0.0))
    }

    override fun onDidDeleteItem(item: PlaylistViewModelItem) {
        // Deleting works only while editing, that is, while editedPlaylist is set. index is the
        // view-model position used for the adapter notification, not a track index.
        val viewModel: PlaylistViewModel = viewModel ?: return
        val editedPlaylist: PlaylistResponse = editedPlaylist ?: return

        val index = viewModel.items.indexOf(item)
        if (index == -1) return

        val trackItem: PlaylistViewModelItem.Track = item as? PlaylistViewModelItem.Track ?: return
        // List minus removes only the first occurrence of the guid, so a track listed twice loses
        // one copy; for example, [A,B,A] minus A gives [B,A].
        this.editedPlaylist = editedPlaylist.copy(tracks = editedPlaylist.tracks - trackItem.guid)

        // The model is rebuilt from editedPlaylist through playlist() and handed to the adapter
        // before notifying, so the adapter's positions match the new list.
        this.viewModel = viewModel().also { newVm ->
            listAdapter?.viewModel = newVm
        }

        // The removal animates the row away. Rebinding the row that moves into the same index
        // refreshes anything in it that depends on its position.
        listAdapter?.notifyItemRemoved(index)
        listAdapter?.notifyItemChanged(index)
    }

    /* Playlist edit callbacks */

    override fun onDidEditTitle(title: String) {
        val state = state
        // Title edits only count while editing, and an unchanged title leaves editedPlaylist
        // untouched.
        if (state is PlaylistViewModel.State.Editing && editedPlaylist?.name != title) {
            editedPlaylist = editedPlaylist?.copy(name = title)
        }
    }

    override fun onDidClickDeletePlaylist() {
        val context = context ?: return

        // A playlist that was never saved has nothing to delete in the store, so the screen simply
        // closes. Saved playlists need confirmation first.
        if (isNewPlaylist) {
            try {
                CompatUtils.getCompatFragmentManager(this)?.popBackStack()
            } catch (t: Throwable) {
                Log.warn(t)
            }
        } else {
            AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.booklibraryui_delete_playlist_alert_message))
                .setPositiveButton(context.getString(R.string.booklibraryui_delete_playlist_alert_delete)) { _, _ ->
                    deletePlaylistAndClose()
                }
                .setNegativeButton(context.getString(R.string.booklibraryui_delete_books_alert_cancel)) { _, _ -> }
                .create()
                .show()
        }
    }

    override fun onDidClickDownloadPlaylist() {
        // Null until a view model has been built with both a store and a playlist guid, so this
        // does nothing for an unsaved playlist.
        val downloadManager = downloadManager ?: return

        // prevState is restored on both outcomes, so the waiting state set by copyState(true) ends
        // however the request finishes.
        val prevState = state
        state = prevState.copyState(true)
        updateViews()

        downloadManager.toggleDownload().subscribeBy(onError = {
            Log.warn(it)
            state = prevState
            updateViews()
            downloadErrorToast()
        }, onSuccess = {
            state = prevState
            updateViews()
            when (it) {
                // The request completed but found no audiobook; the user sees the same toast as
                // for an error.
                DownloadStartResult.AudiobookNotFoundError -> {
                    Log.warn { "Audiobook not found" }
                    downloadErrorToast()
                }

                DownloadStartResult.Started,
                DownloadStartResult.Stopped,
                DownloadStartResult.Downloaded -> {
                    Log.debug { it.toString() }
                }
            }
        })
    }

    /* PlayerEventListener */

    override fun onPlaybackStateChanged(
        audiobookPlayer: AudiobookPlayer,
        state: PlayerEventListener.State
    ) {
        // Passes the player that raised the event, so the model uses it instead of looking up a
        // player in the store.
        updateViews(audiobookPlayer)
    }

    /* View state and logic */

    private fun updateViews(audiobookPlayerOverride: AudiobookPlayer? = null) {
        // Runs on every update, so a missing token closes the screen at the next change of any
        // kind.
        closeViewIfNotLoggedIn()

        val viewModel = viewModel(audiobookPlayerOverride) ?: return
        // When the model is unchanged, both the button setup below and the list redraw are
        // skipped.
        if (viewModel == this@PlaylistFragment.viewModel) {
            Log.debug { "View model has not changed, not updating views" }
            return
        }
        Log.debug { "View model changed, updating views" }

        // Without a view, nothing is drawn and this.viewModel is not replaced, so a later call
        // tries again.
        val rootView = view ?: return
        val rightButton = rootView.findViewById<TextView>(R.id.booklibraryui_action_bar_playlist_edit_button)
        val cancelButton = rootView.findViewById<View>(R.id.booklibraryui_action_bar_playlist_cancel_button)
        val backButton = rootView.findViewById<View>(R.id.backButton)
        when (viewModel.state) {
            is PlaylistViewModel.State.None -> {
                rightButton.text = getString(R.string.booklibraryui_edit)
                rightButton.isEnabled = true

                cancelButton.visibility = View.GONE
                cancelButton.setOnClickListener(null)
                cancelButton.isEnabled = false

                backButton.visibility = View.VISIBLE
                backButton.isEnabled = true

                setSpinnerVisible(viewModel.state.isWaiting)

                // Hide the keyboard when leaving edit mode, in case a title was being edited
                if (this@PlaylistFragment.viewModel?.state is PlaylistViewModel.State.Editing) {
                    val inputMethodManager = ContextCompat.getSystemService(
                        rootView.context,
                        InputMethodManager::class.java
                    )
                    inputMethodManager?.hideSoftInputFromWindow(rootView.windowToken, 0)
                }
            }

            is PlaylistViewModel.State.Editing -> {
                rightButton.text = getString(R.string.booklibraryui_done)
                rightButton.isEnabled = true
                rightButton.visibility = View.VISIBLE

                cancelButton.visibility = View.VISIBLE
                cancelButton.setOnClickListener { cancelEditing() }
                cancelButton.isEnabled = true

                backButton.visibility = View.GONE
                backButton.isEnabled = false

                setSpinnerVisible(viewModel.state.isWaiting)
            }
        }

        // The model is stored only after a full redraw, which keeps the equality check above
        // meaningful.
        this.viewModel = viewModel
        listAdapter?.viewModel = viewModel
        listAdapter?.notifyDataSetChanged()
    }

    private fun setSpinnerVisible(visible: Boolean) {
        // The current spinner is always dismissed first, so repeated calls never stack dialogs.
        // Without a context, no new spinner is shown.
        modalSpinner?.dismiss()
        modalSpinner = null
        if (visible) {
            modalSpinner = ModalSpinner(context ?: return).also { it.show() }
        }
    }

    private fun viewModel(
        audiobookPlayerOverride: AudiobookPlayer? = null
    ): PlaylistViewModel? {
        // Returns null whenever a provider or the playlist is unavailable, which makes updateViews
        // do nothing.
        val appContentProvider = appContentProvider.get() ?: return null
        val coverInfoProvider = coverInfoProvider.get() ?: return null
        val playlist = playlist() ?: return null
        // An unsaved playlist has no guid and therefore gets no player from the store.
        val audiobookPlayer = audiobookPlayerOverride ?: run {
            val playlistGuid = playlistGuid ?: return@run null
            playlistStore.get()?.value?.existingPlayer(playlistGuid)
        }
        // Called for its side effect as well: the first successful call creates the download
        // manager and subscribes to its events.
        val downloadManager = downloadManager()
        return PlaylistViewModel.create(
            playlist = playlist,
            contentProvider = appContentProvider,
            coverInfoProvider = coverInfoProvider,
            audiobookPlayer = audiobookPlayer,
            downloadState = downloadManager?.downloadState,
            state = state,
        )
    }

    /* Playlist access */

    private fun playlist(): PlaylistResponse? {
        // The order matters: unsaved edits first, then the tentative playlist from onCreate, then
        // the stored copy. For example, after a failed save the screen keeps showing
        // editedPlaylist rather than the store's version.
        editedPlaylist?.let { return it }
        tentativePlaylist?.let { return it }

        val playlistStore = playlistStore.get()?.value ?: return null
        val playlistGuid = playlistGuid ?: return null
        return playlistStore.playlist(playlistGuid)
    }

    private fun downloadManager(): PlaylistDownloadManager? {
        downloadManager?.let { return it }

        val disposables = disposeBag
        val playlistStore = playlistStore.get()?.value
        val playlistGuid = playlistGuid

        // Both the store and the guid are required, so a new playlist gets no download manager
        // until it has been saved and its guid written into the arguments.
        downloadManager = if (playlistStore != null && playlistGuid != null) {
            PlaylistDownloadManager(playlistStore, playlistGuid)
                .apply {
                    this.events.subscribeBy(onNext = {
                        when (it) {
                            // Errors show a toast; state changes trigger a redraw that picks up
                            // the new downloadState.
                            PlaylistDownloadManager.Event.DownloadError ->
                                downloadErrorToast()
                            PlaylistDownloadManager.Event.DownloadStateChanged ->
                                updateViews()
                        }
                    }).let(disposables::add)
                }
        } else {
            null
        }
        return downloadManager
    }

    /* Edit playlist */

    private fun toggleEditing() {
        // Starting to edit is immediate. Committing may only start a save, leaving the state
        // waiting until the save finishes.
        when (state) {
            is PlaylistViewModel.State.None ->
                startEditing()

            is PlaylistViewModel.State.Editing ->
                commitEdits()
        }
        updateViews()
    }

    private fun cancelEditing() {
        // Drops unsaved edits but keeps tentativePlaylist. A screen opened to add a track to an
        // existing playlist therefore goes back to showing that playlist with the track still
        // appended.
        editedPlaylist = null
        state = PlaylistViewModel.State.None(false)
        updateViews()

        // A screen opened for creating a new playlist is closed when editing is cancelled
        if (isNewPlaylist) {
            try {
                CompatUtils.getCompatFragmentManager(this)?.popBackStack()
            } catch (t: Throwable) {
                Log.warn(t)
            }
        }
    }

    private fun startEditing() {
        // Copies whatever playlist() currently returns, which may be the tentative playlist.
        editedPlaylist = playlist()
        state = PlaylistViewModel.State.Editing(false)
    }

    private fun commitEdits() {
        val view = view ?: return
        val playlistStore = playlistStore.get()?.value ?: return
        val playlistCopy = editedPlaylist?.let {
            // A blank name is replaced with the default title before saving; a null name is left
            // as it is.
            if (it.name?.isBlank() == true) {
                editedPlaylist = editedPlaylist?.copy(
                    name = getString(R.string.booklibraryui_default_playlist_title)
                )
            }
            editedPlaylist
        } ?: return

        // Nothing differs from the stored copy, so edit mode is left without sending a request.
        if (playlistStore.playlist(playlistCopy.guid) == playlistCopy) {
            state = PlaylistViewModel.State.None(false)
            return
        }

        // Sets the waiting flag; toggleEditing calls updateViews afterwards, which shows the
        // spinner.
        state = state.copyState(true)
        val edit = if (isNewPlaylist) {
            PlaylistEdit.new(playlistCopy.tracks, playlistCopy.name)
        } else {
            // An existing playlist sends the revision it was loaded with, together with the new
            // tracks and name.
            PlaylistEdit.edit(playlistCopy.tracks, playlistCopy.name, playlistCopy.revision)
        }
        val single = if (isNewPlaylist) {
            playlistStore.createPlaylist(edit)
        } else {
            playlistStore.editPlaylist(playlistCopy.guid, edit)
        }

        // On failure the edits are kept and the screen returns to edit mode without waiting, so
        // the user can retry or cancel.
        single.subscribeBy(onError = {
            Log.warn(it)
            Toast.makeText(
                view.context,
                R.string.booklibraryui_playlist_edit_failed,
                Toast.LENGTH_SHORT
            ).show()
            state = PlaylistViewModel.State.Editing(false)
            updateViews()
        }, onSuccess = {
            Log.debug { "Playlist edited successfully" }
            editedPlaylist = null
            tentativePlaylist = null
            val newArgs = Bundle().apply {
                // The new arguments point at the saved playlist's guid and carry no new track.
                // isNewPlaylist therefore becomes false, and later reads of the playlist go to the
                // store.
                putParcelable(KEY_PLAYLIST_GUID, it.guid)
                remove(KEY_NEW_TRACK_GUID)
            }
            arguments = newArgs
            state = PlaylistViewModel.State.None(false)
            updateViews()
        }).let {
            disposeBag.add(it)
        }
    }

    /**
     * Drag-and-drop reordering of tracks. Moves swap the tracks in the edited playlist
     * response and rebuild the view model from the updated playlist.
     */
    private val itemTouchHelper =
        ItemTouchHelper(object : SimpleCallback(UP or DOWN, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return onRecyclerViewItemMoved(viewHolder, target, recyclerView)
            }

            // The callback declares no swipe directions, so swipes never happen.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
            // Drags start only through onDidStartDrag, which the adapter calls, not through long
            // presses.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Only TRACK rows can be dragged; other row types return no movement flags.
                return if (viewHolder.itemViewType == PlaylistViewModelItem.Type.TRACK.ordinal)
                    super.getMovementFlags(recyclerView, viewHolder)
                else 0
            }
        })

    private fun onRecyclerViewItemMoved(
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
        recyclerView: RecyclerView
    ): Boolean {
        // ItemTouchHelper calls onMove for each step of a drag, so a long drag arrives as a series
        // of swaps.
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        // Items are never moved from or to position 0
        if (from == 0 || to == 0) return false

        val viewModel = viewModel ?: return false
        // Moves are refused unless the screen is editing.
        val playlist = editedPlaylist ?: return false
        val fromTrackIndex = viewModel.playlistIndexForViewModelIndex(from)
        val toTrackIndex = viewModel.playlistIndexForViewModelIndex(to)
        // -1 marks a view position that does not map to a track.
        if (fromTrackIndex == -1 || toTrackIndex == -1) return false

        // Swaps the two tracks; for example, tracks [A,B,C] with indices 0 and 1 become [B,A,C].
        editedPlaylist = playlist.copy(tracks = playlist.tracks.toMutableList().apply {
            this[fromTrackIndex] = this[toTrackIndex].also { this[toTrackIndex] = this[fromTrackIndex] }
        })
        this.viewModel = viewModel().also {
            listAdapter?.viewModel = it
        }

        // Returning true tells ItemTouchHelper that the move was applied.
        recyclerView.adapter?.notifyItemMoved(from, to)
        return true
    }

    private fun deletePlaylistAndClose() {
        val playlistStore = playlistStore.get()?.value ?: return
        // Only a saved playlist, one with a guid, can be deleted.
        val playlistGuid = playlistGuid ?: return
        val view = view ?: return
        val context = view.context ?: return

        val prevState = state
        // Shows the spinner while the delete runs. prevState is restored on both outcomes before
        // the screen closes or the toast appears.
        state = prevState.copyState(true)
        updateViews()
        val single = playlistStore.deletePlaylist(playlistGuid)
        single.subscribeBy(onError = {
            Log.error(it)
            state = prevState
            updateViews()
            Toast.makeText(
                context,
                R.string.booklibraryui_playlist_delete_failed,
                Toast.LENGTH_SHORT
            ).show()
        }, onSuccess = {
            state = prevState
            updateViews()
            try {
                CompatUtils.getCompatFragmentManager(this)?.popBackStack()
            } catch (t: Throwable) {
                Log.warn(t)
            }
        }).let {
            disposeBag.add(it)
        }
    }

    private fun downloadErrorToast() {
        // The toast is shown only when a context is available.
        Toast.makeText(context ?: return, R.string.booklibraryui_download_failed, Toast.LENGTH_SHORT)
            .show()
    }

    private fun closeViewIfNotLoggedIn() {
        // Without a token the screen pops itself off the back stack; failures to pop are only
        // logged.
        if (!Provider.tokenProvider.hasToken) {
            try {
                CompatUtils.getCompatFragmentManager(this)?.popBackStack()
            } catch (t: Throwable) {
                Log.warn(t)
            }
        }
    }

    /* Audiobook playback */
    private fun openPlaylist(position: Position? = null) {
        // A null position leaves the starting point to the store.
        val context = context ?: return
        val playlistStore: PlaylistStore = playlistStore.get()?.value ?: return
        val playlistGuid = playlistGuid ?: return

        val prevState = state
        // Sets the waiting flag so the spinner shows while the playlist opens.
        state = prevState.copyState(true)
        updateViews()

        playlistStore.openPlaylist(context, playlistGuid, true, position)
            .subscribeBy(onError = {
                Log.warn(it)
                state = state.copyState(false)
                updateViews()
                downloadErrorToast()
            }, onSuccess = {
                state = state.copyState(false)
                updateViews()
                if (it != PlaylistOpeningPolicy.Success) {
                    // Any opening policy other than Success is reported with the download-failure
                    // toast.
                    downloadErrorToast()
                }
            })
    }

    companion object {
        /**
         * Opens an existing playlist. With newTrack, the screen starts in edit mode with that
         * track appended.
         */
        fun create(playlist: PlaylistResponse, newTrack: Guid? = null) =
            PlaylistFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_PLAYLIST_GUID, playlist.guid)
                    newTrack?.let {
                        putParcelable(KEY_NEW_TRACK_GUID, it)
                    }
                }
            }

        /**
         * Opens a new playlist containing only track; isNewPlaylist is true for this form.
         */
        fun create(track: Guid) =
            PlaylistFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_NEW_TRACK_GUID, track)
                }
            }

        /**
         * Bundle keys read by playlistGuid and newTrackGuid and rewritten after a successful save.
         */
        const private val KEY_PLAYLIST_GUID = "playlistguid"
        const private val KEY_NEW_TRACK_GUID = "newtrackguid"
    }
}
