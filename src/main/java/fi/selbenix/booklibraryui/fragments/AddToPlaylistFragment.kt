/*
 * Lists the user's playlists so a track can be added to one of them. A new-playlist click opens
 * PlaylistFragment, and an existing-playlist click appends the track through
 * PlaylistStore.editPlaylist. Every refresh goes through updateView. It builds a view model from
 * the store's playlists, sorted by name, and the current state, and it acts only when that model
 * differs from the last one. Refreshes come from the store's didUpdate stream, from library
 * updates and from the state changes around an edit. Subscriptions live in disposeBag, which
 * onDestroyView clears.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.ModalSpinner
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentAddToPlaylistBinding
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booklibraryui.playlists.PlaylistEdit
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.viewmodel.AddToPlaylistViewModel
import fi.selbenix.booklibraryui.viewmodel.AddToPlaylistViewModel.Item
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.CompatUtils
import io.reactivex.disposables.CompositeDisposable

class AddToPlaylistFragment : ActionBarUpdatingFragment(), AddToPlaylistAdapter.Listener {

    companion object {
        const val KEY_ALBUM_GUID = "albumguid"
        const val KEY_TRACK_GUID = "trackguid"

        /**
         * The guids are stored as Parcelables in the arguments, so they survive fragment
         * recreation.
         */
        fun create(albumGuid: Guid, trackGuid: Guid): AddToPlaylistFragment {
            val fragment = AddToPlaylistFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(KEY_ALBUM_GUID, albumGuid)
                putParcelable(KEY_TRACK_GUID, trackGuid)
            }
            return fragment
        }
    }

    private var listView: RecyclerView? = null
    private var listAdapter: AddToPlaylistAdapter? = null
    private var modalSpinner: ModalSpinner? = null

    override val actionBarId: Int?
        get() = R.id.booklibraryui_navigation_add_to_playlist

    override val actionBarTitle: String?
        get() = getString(R.string.booklibraryui_add_to_playlist_title)

    @Suppress("DEPRECATION")
    private val albumGuid: Guid?
        get() = arguments?.let {
            // On API 33 and later the typed getter is used. Older versions use the untyped getter
            // with a safe cast, which yields null for a missing or mismatched value.
            if (Build.VERSION.SDK_INT >= 33) it.getParcelable(KEY_ALBUM_GUID, Guid::class.java)
            else it.getParcelable<Parcelable>(KEY_ALBUM_GUID) as? Guid
        }

    @Suppress("DEPRECATION")
    private val trackGuid: Guid?
        get() = arguments?.let {
            if (Build.VERSION.SDK_INT >= 33) it.getParcelable(KEY_TRACK_GUID, Guid::class.java)
            else it.getParcelable<Parcelable>(KEY_TRACK_GUID) as? Guid
        }

    private val playlistStore: ProviderSingleWrapper<Optional<PlaylistStore>> =
        Provider.playlistStore

    private val coverInfoProvider: ProviderSingleWrapper<CoverInfoProvider> = Provider.coverInfoProvider

    private val disposeBag = CompositeDisposable()

    private var viewModel: AddToPlaylistViewModel? = null
    /**
     * Passed into every new view model. It is WAITING only while an edit request is running.
     */
    private var state: AddToPlaylistViewModel.State = AddToPlaylistViewModel.State.NONE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val binding = BooklibraryuiFragmentAddToPlaylistBinding.inflate(
            inflater,
            container,
            false
        )

        // The fragment itself receives the row clicks through AddToPlaylistAdapter.Listener.
        val listAdapter = AddToPlaylistAdapter(inflater, this)
        this.listAdapter = listAdapter

        val listView = binding.booklibraryuiAddToPlaylistRecyclerView
        listView.layoutManager = LinearLayoutManager(listView.context)
        listView.adapter = listAdapter

        this.listView = listView

        return binding.root
    }

    @Suppress("ComplexMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no store there is no subscription. Otherwise every didUpdate emission rebuilds the
        // view.
        playlistStore.get()?.value?.didUpdate
            ?.subscribeBy { updateView() }
            ?.let { disposeBag.add(it) }

        updateView()
    }

    override fun onDestroyView() {
        // clear, not dispose, keeps the bag usable if the view is created again. Resetting
        // viewModel makes the next updateView treat its first model as changed.
        disposeBag.clear()
        viewModel = null
        listView = null
        listAdapter = null
        super.onDestroyView()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        updateView()
    }

    /**
     * Returns null when detached, when no cover info provider exists or when there is no playlist
     * store. Names are compared lowercased, so "apple" sorts before "Banana".
     */
    private fun viewModel(): AddToPlaylistViewModel? {
        val context = context ?: return null
        val coverInfoProvider = coverInfoProvider.get() ?: return null

        return AddToPlaylistViewModel.create(
            context,
            playlistStore.get()?.value?.allPlaylists()?.sortedBy { it.name.lowercase() } ?: return null,
            coverInfoProvider,
            state
        )
    }

    private fun updateView() {

        // This only pops the back stack; the rest of this method still runs.
        closeViewIfNotLoggedIn()

        // Create the view model
        val viewModel = viewModel() ?: return

        // Do we need to update the view?
        if (viewModel != this.viewModel) {
            Log.debug { "View model changed, updating view" }

            when (viewModel.state) {
                AddToPlaylistViewModel.State.NONE -> {
                    setSpinnerVisible(false)
                }
                AddToPlaylistViewModel.State.WAITING -> setSpinnerVisible(true)
            }

            this.viewModel = viewModel

            listAdapter?.let {
                it.viewModel = viewModel
                it.notifyDataSetChanged()
            }
        }
    }

    private fun setSpinnerVisible(isVisible: Boolean) {
        // Any spinner already showing is dismissed first, so at most one is ever shown.
        modalSpinner?.dismiss()
        modalSpinner = null

        if (isVisible) {
            // If the fragment has no context, no spinner is shown even when one is requested.
            modalSpinner = ModalSpinner(context ?: return).also { it.show() }
        }
    }

    private fun closeViewIfNotLoggedIn() {
        if (!Provider.tokenProvider.hasToken) {
            try {
                // Anything thrown while popping is logged and swallowed.
                CompatUtils.getCompatFragmentManager(this)?.popBackStack()
            } catch (e: Throwable) {
                Log.warn(e)
            }
        }
    }

    override fun onDidClickItem(item: Item) {
        // Without a track guid in the arguments, clicks do nothing.
        val trackGuid = trackGuid ?: return

        when (item) {
            is Item.NewPlaylist -> {
                openFragmentInCurrentBookLibraryTab(
                    PlaylistFragment.create(trackGuid)
                )
            }
            is Item.ExistingPlaylist -> {
                val playlistStore = playlistStore.get()?.value ?: return

                val playlist = playlistStore.playlist(item.guid) ?: return

                // The context is captured now so the result toasts can use it after the request
                // finishes.
                val context = context ?: return

                // WAITING shows the modal spinner, and the rebind disables row clicks until
                // doFinally restores NONE.
                state = AddToPlaylistViewModel.State.WAITING
                updateView()

                // The whole playlist is resent with the track appended, for example tracks [a, b]
                // become [a, b, t]. The revision is passed on unchanged as it was read.
                playlistStore.editPlaylist(
                    playlist.guid,
                    PlaylistEdit.edit(
                        tracks = playlist.tracks + trackGuid,
                        name = playlist.name,
                        revision = playlist.revision,
                        description = playlist.description,
                        coverUrl = playlist.coverUrl
                    )
                ).doFinally {
                    // This runs after success or error, and also if the subscription is disposed,
                    // so the spinner never stays up.
                    state = AddToPlaylistViewModel.State.NONE
                    updateView()
                }.subscribeBy(
                    {
                        // Error
                        Toast.makeText(
                            context,
                            R.string.booklibraryui_playlist_edit_failed, Toast.LENGTH_SHORT
                        ).show()
                    },
                    {
                        // Success
                        Toast.makeText(
                            context,
                            getString(R.string.booklibraryui_playlist_edit_successful, playlist.name),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                ).let { disposeBag.add(it) }
            }
        }
    }

}
