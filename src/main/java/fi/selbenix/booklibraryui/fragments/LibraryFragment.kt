/*
 * Shows the user's library as a filtered book list and lets them select and delete items, with
 * list drawing, filter switching and selection handled by BookListFragmentHelper. A BookLibrary
 * arrives through onCreate or onBookLibraryUpdated and is stored. updateBookList combines it with
 * the filter controller and playlist store into one list per filter, which it hands to the helper
 * and uses to switch between loading, content, error and empty-placeholder views. The helper
 * reports edit-mode changes back through the DeleteDelegate methods, and onDeleteItems splits
 * deletions between the reading list and the playlist store. The filter UUID and selected filter
 * survive recreation through the saved state and lastKnownFilter, while view references are
 * dropped in onDestroyView.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.ModalSpinner
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentLibraryBinding
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.ViewState
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.booklibraryui.updateViewsWithViewState
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.UUID

class LibraryFragment : ActionBarUpdatingFragment(), BookListFragmentHelper.DeleteDelegate {
    override val actionBarId: Int?
        get() = R.id.booklibraryui_navigation_library

    override val actionBarTitle: String? = null

    /**
     * The Filter.ALL list from the latest successful load; it stays null until the first success,
     * which the error path uses to decide whether to show the error view.
     */
    private var books: List<Metadata>? = null
    /**
     * Set in onCreate from the saved state or a new random value, then passed to helper.setupView,
     * so a recreated fragment hands the helper the same UUID.
     */
    private var filterUuid: UUID? = null
    private val readingListController = Provider.readingListController
    private val filterController = Provider.libraryFilterController
    private val playlistStore = Provider.playlistStore
    private var helper: BookListFragmentHelper? = null
    /**
     * Filter carried across view recreation: set in onDestroyView or restored from the saved
     * ordinal, then applied and cleared in onStart.
     */
    private var lastKnownFilter: Filter? = null
    /**
     * Latest library, kept so onResume can reload without waiting for a new update.
     */
    private var library: BookLibrary? = null
    /**
     * Holds only the newest list load; it is replaced on each update and disposed in onDestroy.
     */
    private var bookListDisposable: Disposable? = null

    private var binding: BooklibraryuiFragmentLibraryBinding? = null
    private var topBarDeleteButton: TextView? = null
    private var deleteButtonContainer: View? = null

    /**
     * Holds view-scoped subscriptions and is cleared, not disposed, in onDestroyView, so the next
     * view can reuse it.
     */
    private val disposeBag = CompositeDisposable()

    private val bookLibraryController: ProviderSingleWrapper<BookLibraryController> = Provider.bookLibraryController

    /**
     * Last state applied to a live binding, reapplied to fresh views in onViewCreated.
     */
    private var viewState: ViewState = ViewState.LOADING

    private val filters: List<Filter>
        get() {
            // Falls back to three default filters while the controller is unavailable or has no
            // configuration.
            return bookLibraryController.get()?.uiConfiguration?.libraryFilters ?: listOf(Filter.ALL, Filter.AUDIOBOOKS, Filter.DOWNLOADED)
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a context the helper is never created, and every later helper?. call does
        // nothing.
        val context = context ?: return
        val supportsEditMode = resources.getBoolean(R.bool.booklibraryui_library_edit_mode_enabled)

        // Delete mode is offered only when the resource flag enables it, and each selection change
        // re-checks the empty placeholder.
        helper = BookListFragmentHelper(
            context = context,
            listType = BookCoverOverlayProvider.Type.LIBRARY_LIST_ITEM,
            deleteDelegate = if (supportsEditMode) this else null,
            selectionDidChangeListener = { checkIfListIsEmpty() },
        )

        filterUuid =
                if (savedInstanceState != null && savedInstanceState.containsKey("filteruuid")) {
                    // From API 33 the typed getSerializable is used; older versions cast, which
                    // yields null for a non-UUID value.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        savedInstanceState.getSerializable("filteruuid", UUID::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        savedInstanceState.getSerializable("filteruuid") as? UUID
                    }
                } else {
                    // Generate unique UUID for the fragment's lifecycle
                    UUID.randomUUID()
                }
        // A library already available starts loading before any view exists; setViewState skips
        // without a binding, and onResume reloads once views are in place.
        Provider.bookLibrary.get()?.let { bookLibrary ->
            onBookLibraryUpdated(bookLibrary)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BooklibraryuiFragmentLibraryBinding.inflate(inflater, container, false)
        val toggle = binding.root.findViewById<RadioGroup>(R.id.fragmentLibraryBookType)
        val filterPicker = binding.root.findViewById<View>(R.id.booklibraryui_media_filter_picker_item)
        this.binding = binding

        configureEditModeContainer(binding)

        // The filter list is read at this moment, so configuration arriving later does not reach
        // the helper's picker.
        helper?.setupView(binding.booklibraryBookListView.bookListView, toggle, filters, filterPicker, filterUuid)
        binding.booklibraryuiLibraryEmptyButton.setOnClickListener {
            // The empty-state button only forwards the tap to the reading list controller.
            readingListController.get { controller ->
                controller.onEmptyListPlaceholderButtonClicked()
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViewState(viewState)
        // Retry reloads with whatever library the provider holds now, not the stored one.
        binding?.booklibraryuiLibraryLoadingError?.booklibraryuiLoadingErrorOverlayRetryButton?.setOnClickListener {
            Provider.bookLibrary.get()?.let { updateBookList(it) }
        }

        topBarDeleteButton = view.findViewById(R.id.booklibraryui_action_bar_delete_mode_button)
        topBarDeleteButton?.setOnClickListener {
            helper?.let {
                it.inDeleteMode = !it.inDeleteMode
            }
        }

        // Any playlist change triggers a full list reload; the subscription lives in disposeBag,
        // so each view gets its own and it ends with that view.
        playlistStore.get { playlistStore -> playlistStore.value?.let { store ->
            store.didUpdate.subscribeBy {
                Provider.bookLibrary.get()?.let { updateBookList(it) }
            }.disposeIn(disposeBag)
        }}

        if (savedInstanceState?.containsKey("filter") == true) {
            // The saved ordinal indexes Filter.values(), so a stored 2 maps to the third constant
            // in the enum.
            lastKnownFilter = Filter.values()[savedInstanceState.getInt("filter")]
        }
    }

    override fun onStart() {
        super.onStart()
        // Applying and then clearing means later starts do not override a filter the user picked
        // meanwhile.
        helper?.setFilter(lastKnownFilter)
        lastKnownFilter = null
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume once a library is known.
        library?.let { bookLibrary ->
            updateBookList(bookLibrary)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        filterUuid?.let {
            outState.putSerializable("filteruuid", it)
        }
        helper?.let {
            it.currentFilter?.let { filter ->
                outState.putInt("filter", filter.ordinal)
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Captured before the helper is torn down so onStart can reapply it to the next view.
        lastKnownFilter = helper?.currentFilter
        helper?.onDestroy()
        disposeBag.clear()
        // Nulling the binding makes setViewState and checkIfListIsEmpty return early until a new
        // view exists.
        binding = null
        deleteButtonContainer = null
        topBarDeleteButton = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // An in-flight load is cancelled only here, so one that spans a view recreation still
        // delivers its lists.
        bookListDisposable?.dispose()
        helper?.onDestroy()
        super.onDestroy()
    }

    private fun configureEditModeContainer(binding: BooklibraryuiFragmentLibraryBinding) {
        // Kept so the delete-mode callbacks can show or hide it.
        this.deleteButtonContainer = binding.booklibraryuiEditModeButtonContainer

        binding.booklibraryuiEditModeSelectAllButton.setOnClickListener {
            helper?.didPressSelectAllButton()
        }

        binding.booklibraryuiEditModeDeleteButton.setOnClickListener {
            onDidPressDeleteButton()
        }
    }

    private fun checkIfListIsEmpty() {
        val binding = binding ?: return

        val helper = helper
        val filter = helper?.currentFilter

        val shouldShowOriginalList = books.orEmpty().isNotEmpty()
        // Example: with ALL empty but DOWNLOADED selected and holding two items, the list stays
        // visible.
        val shouldShowDownloadedList = filter == Filter.DOWNLOADED && helper?.listForFilter(Filter.DOWNLOADED)?.isNotEmpty() == true

        if (shouldShowOriginalList || shouldShowDownloadedList) {
            binding.booklibraryBookListView.bookListView.visibility = View.VISIBLE
            binding.booklibraryuiLibraryEmptyContainer.visibility = View.INVISIBLE
        } else {
            binding.booklibraryBookListView.bookListView.visibility = View.INVISIBLE

            // The placeholder comes from the controller; when it gives none, the container is
            // hidden and the screen stays blank.
            readingListController.get { controller ->
                val emptyListPlaceholder = controller.emptyListPlaceholder()
                if (emptyListPlaceholder != null) {
                    binding.booklibraryuiLibraryEmptyContainer.visibility = View.VISIBLE
                    binding.booklibraryuiLibraryEmptyDescription.text = emptyListPlaceholder.description
                    // The button appears only when a title is given; INVISIBLE keeps its layout
                    // space.
                    emptyListPlaceholder.buttonTitle?.let { buttonTitle ->
                        binding.booklibraryuiLibraryEmptyButton.visibility = View.VISIBLE
                        binding.booklibraryuiLibraryEmptyButton.text = buttonTitle
                    } ?: run {
                        binding.booklibraryuiLibraryEmptyButton.visibility = View.INVISIBLE
                    }
                } else {
                    binding.booklibraryuiLibraryEmptyContainer.visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun updateEditModeButtons(itemCount: Int) {
        // The count serves as both the plural quantity and the format argument; with zero selected
        // the button is disabled.
        binding?.booklibraryuiEditModeDeleteButton?.text = resources.getQuantityString(
            R.plurals.booklibraryui_delete_books,
            itemCount,
            itemCount
        )
        binding?.booklibraryuiEditModeDeleteButton?.isEnabled = itemCount > 0
    }

    private fun onDidPressDeleteButton() {
        val activity = activity ?: return
        val helper = helper ?: return
        // The count is taken when the dialog is built and used only in its message.
        val booksToDelete = helper.selectedItemCount

        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.booklibraryui_delete_books_alert_title))
            .setMessage(activity.resources.getQuantityString(R.plurals.booklibraryui_delete_books_alert_message, booksToDelete, booksToDelete))
            .setPositiveButton(activity.getString(R.string.booklibraryui_delete_books_alert_delete)) { _, _ ->
                this@LibraryFragment.helper?.didPressDeleteButton()
            }
            .setNegativeButton(activity.getString(R.string.booklibraryui_delete_books_alert_cancel)) { _, _ -> }
            .create()
            .show()
    }

    private fun updateBookList(bookLibrary: BookLibrary) {
        // The spinner appears only before any books are loaded, so a refresh keeps the current
        // list on screen.
        if (books.isNullOrEmpty()) {
            setViewState(ViewState.LOADING)
        }

        // Waits for both the filter controller and the playlist store, then flattens the Single
        // returned by apply into pairs of filter and book list.
        val bookListPromise = Single.zip(filterController.single, playlistStore.single) { libraryFilterController, optional ->
            libraryFilterController.apply(filters, bookLibrary, optional.value)
        }.flatMap { bookListSingleWrapper -> bookListSingleWrapper }

        // Only the latest update's list is shown: an earlier one still in flight would bring back
        // a stale list, such as the reading list from before sign out.
        bookListDisposable?.dispose()
        bookListDisposable = bookListPromise.subscribeBy(
            {
                Log.warn(it)
                if (books == null) {
                    setViewState(ViewState.ERROR)
                }
            },
            { filterToBooks ->
                setViewState(ViewState.CONTENT)
                helper?.onBookListShouldUpdate(filterToBooks)

                // books is set after the helper update, and the empty check below reads the new
                // value; it becomes null if the configuration has no ALL filter.
                books = filterToBooks.firstOrNull { (filter, _) -> filter == Filter.ALL }?.second

                checkIfListIsEmpty()
            }
        )
    }

    private fun setViewState(value: ViewState) {
        // Without a binding the state is not recorded either.
        val binding = binding ?: return
        viewState = value
        updateViewsWithViewState(
            value,
            binding.booklibraryuiLibraryContent,
            binding.booklibraryuiLibraryLoading.root,
            binding.booklibraryuiLibraryLoadingError.root,
        )
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        library = bookLibrary
        updateBookList(bookLibrary)
    }

    override fun onDidEnterDeleteMode() {
        Log.debug { "" }
        topBarDeleteButton?.text = getString(R.string.booklibraryui_done)
        updateEditModeButtons(helper?.selectedItemCount ?: 0)
        // Buttons are refreshed with the current selection count when the container appears.
        deleteButtonContainer?.visibility = View.VISIBLE
    }

    override fun onDidExitDeleteMode() {
        Log.debug { "" }
        topBarDeleteButton?.text = getString(R.string.booklibraryui_edit)
        deleteButtonContainer?.visibility = View.GONE
    }

    override fun onDidUpdateSelection(selectedItemCount: Int) {
        Log.debug { "selected item count: $selectedItemCount" }
        updateEditModeButtons(selectedItemCount)
    }

    override fun onDeleteItems(guids: List<Guid>) {
        Log.debug { "Count of items to delete: ${guids.count()}" }

        val context = this.context ?: return

        // One metadata can have multiple guids; all of them are removed from the reading list.
        val finalGuids = mutableListOf<Guid>()
        val playlistsToDelete = mutableListOf<Guid>()
        // Each guid is matched to the item in the ALL list that contains it, and unmatched guids
        // are dropped. Example: guids [a, b] both belonging to one book with guids [a, b] give
        // finalGuids [a, b, a, b].
        guids.mapNotNull { guid ->
            books?.firstOrNull { metadata -> metadata.guids().contains(guid) }
        }.forEach {
            // Item types other than these three are ignored.
            when (it) {
                is SharedBookMetadata,
                is PodcastEpisode, -> {
                    finalGuids.addAll(it.guids())
                }
                is PlaylistResponse -> {
                    playlistsToDelete.add(it.guid)
                }
            }
        }

        // Called even when only playlists were selected, in which case the list is empty.
        readingListController.get { controller ->
            controller.removeFromReadingList(finalGuids)
        }

        if (playlistsToDelete.isNotEmpty()) {
            val store = playlistStore.get()?.value
            val modalSpinner = ModalSpinner(context)
            modalSpinner.show()

            // Waits for every playlist deletion. Any failure dismisses the spinner, shows a toast
            // and leaves delete mode on; success leaves delete mode.
            Single.zip(playlistsToDelete.map { guid -> store?.deletePlaylist(guid) }) { Log.debug { "Deletion completed" } }.subscribeBy(
                {
                    Log.error(it)
                    modalSpinner.dismiss()
                    Toast.makeText(context, R.string.booklibraryui_playlist_delete_failed, Toast.LENGTH_SHORT).show()
                },
                {
                    modalSpinner.dismiss()
                    helper?.inDeleteMode = false
                }
            )
        } else {
            // With no playlists, delete mode ends immediately after the reading-list removal is
            // requested.
            helper?.inDeleteMode = false
        }
    }
}
