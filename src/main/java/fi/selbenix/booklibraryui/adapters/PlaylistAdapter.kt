/*
 * Shows a playlist view model in a RecyclerView as header rows and track rows, and reports user
 * actions back through Listener. getItemViewType turns each item's Type into a view type,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder fills it from the item
 * and from the view model's state, None or Editing. The state decides which controls are visible
 * and which click, touch and text listeners are attached, so one holder can switch modes on
 * rebind. The adapter itself is the TextWatcher for the header title and turns every title change
 * into onDidEditTitle.
 */
package fi.selbenix.booklibraryui.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.DrawableProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailMusicItemBinding
import fi.selbenix.booklibraryui.fragments.addTitleTextWatcher
import fi.selbenix.booklibraryui.fragments.inflateTitleAuthorView
import fi.selbenix.booklibraryui.fragments.removeTitleTextWatcher
import fi.selbenix.booklibraryui.fragments.setTitleAuthorStrings
import fi.selbenix.booklibraryui.fragments.setTitleEditable
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.viewmodel.DownloadState
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModel
import fi.selbenix.booklibraryui.viewmodel.PlaylistViewModelItem
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.extensions.setTintColorFromInt

/**
 * The listener can be swapped or cleared at any time because every callback reads it through a
 * safe call when the event fires, not when the row is bound.
 */
class PlaylistAdapter(
    private val inflater: LayoutInflater,
    var listener: Listener?
) : RecyclerView.Adapter<PlaylistViewHolder>(), TextWatcher {

    /**
     * The three sizes are read from dimension resources once, in init, and reused for every row.
     */
    private val bigCoverWidth: Int
    private val smallCoverSize: Int
    /**
     * Applied only when a track holder is created, so recycled track rows keep it without being
     * padded again on each bind.
     */
    private val trackItemPadding: Int
    /**
     * Items and state are read from here on every count, type and bind call. Assigning a new value
     * does not refresh the list by itself.
     */
    var viewModel: PlaylistViewModel? = null

    /**
     * Fetched from Provider on every access rather than cached, and may be null, in which case
     * covers are simply not loaded.
     */
    private val coverImageLoading: CoverImageLoading?
        get() = Provider.coverImageLoading.get()

    init {
        bigCoverWidth = inflater.context.resources
            .getDimensionPixelSize(R.dimen.booklibraryui_book_detail_cover_width)
        smallCoverSize = inflater.context.resources
            .getDimensionPixelSize(R.dimen.booklibraryui_detail_music_cover_size)
        trackItemPadding = inflater.context.resources
            .getDimensionPixelSize(R.dimen.audiobooksSmallPadding)
    }

    /**
     * Every user action goes out through these callbacks. The adapter does not change the view
     * model itself.
     */
    interface Listener {
        fun onDidClickListenButton(item: PlaylistViewModelItem)
        fun onDidClickDownloadPlaylist()
        fun onDidClickDeletePlaylist()
        fun onDidEditTitle(title: String)
        fun onDidClickItem(item: PlaylistViewModelItem)
        fun onDidClickCover(item: PlaylistViewModelItem)
        fun onDidDeleteItem(item: PlaylistViewModelItem)
        /**
         * Receives the holder whose drag handle was pressed while editing.
         */
        fun onDidStartDrag(viewHolder: PlaylistViewHolder)
    }

    /**
     * The view type is the ordinal of the item's Type, so indexing values() recovers the same Type
     * that getItemViewType read.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val itemType = PlaylistViewModelItem.Type.values()[viewType]
        return when (itemType) {
            PlaylistViewModelItem.Type.HEADER -> {
                val binding = BooklibraryuiDetailCoverHeaderBinding.inflate(inflater, parent, false)
                // Adds the title and author views to the header before the holder is built around
                // the binding.
                inflateTitleAuthorView(inflater, binding)
                PlaylistViewHolder.Header(binding)
            }
            PlaylistViewModelItem.Type.TRACK -> {
                val binding = BooklibraryuiDetailMusicItemBinding.inflate(inflater, parent, false)
                binding.root.setPadding(trackItemPadding, 0, trackItemPadding, 0)
                PlaylistViewHolder.Track(binding)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With no view model, or no items, every position falls back to -1.
        return viewModel?.items?.get(position)?.type?.ordinal ?: -1
    }

    /**
     * Zero rows while no view model is set.
     */
    override fun getItemCount() = viewModel?.items?.size ?: 0

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        // With no view model, binding is skipped and a recycled holder keeps whatever it last
        // showed. Without a cover loader only the covers are left unloaded.
        val viewModel = viewModel ?: return
        val item = viewModel.items[position]

        when (item) {
            is PlaylistViewModelItem.Header -> {
                // The cast holds because the view type came from this same item's Type, which
                // picked a Header holder in onCreateViewHolder.
                val castedHolder = (holder as PlaylistViewHolder.Header)
                // The large cover width and the cover's own width and height go into
                // coverDimensions, which returns the size used both for the view and for the load.
                val coverSize = CoverImageLoading.coverDimensions(
                    bigCoverWidth,
                    item.coverInfo.width,
                    item.coverInfo.height
                )

                // The cover view is sized to the computed dimensions before loading, so the view's
                // size is set from the item's cover data rather than from the previous item that
                // used this holder.
                castedHolder.binding.bookDetailsCover.layoutParams.width = coverSize.width
                castedHolder.binding.bookDetailsCover.layoutParams.height = coverSize.height
                val url = item.coverInfo.url
                coverImageLoading?.loadCover(
                    url,
                    castedHolder.binding.bookDetailsCover,
                    coverSize.width,
                    coverSize.height,
                    fallbackDrawable = item.coverInfo.fallbackDrawable
                )

                // A blank or null title leaves the main title empty so the "new playlist"
                // placeholder is shown, and no subtitle is used.
                setTitleAuthorStrings(
                    castedHolder.binding,
                    mainTitle = item.title.ifNotNullOrBlank(),
                    subTitle = null,
                    mainTitlePlaceholder = castedHolder.binding.root.context.getString(R.string.booklibraryui_new_playlist)
                )
                // The title is editable only in the Editing state.
                setTitleEditable(castedHolder.binding, viewModel.state is PlaylistViewModel.State.Editing)
                if (viewModel.state is PlaylistViewModel.State.Editing) {
                    // Removing before adding keeps a header that is rebound while editing from
                    // holding this adapter as a watcher twice, which would report each edit twice.
                    removeTitleTextWatcher(castedHolder.binding, this)
                    addTitleTextWatcher(castedHolder.binding, this)
                } else {
                    // Outside editing the watcher is detached, so text set on a reused header is
                    // not reported as a title edit.
                    removeTitleTextWatcher(castedHolder.binding, this)
                }

                if (item.playlistHasContent) {
                    castedHolder.binding.bookDetailsListenButton.visibility = View.VISIBLE
                    // While editing, the listen button stays visible but has no click listener, so
                    // tapping it does nothing.
                    castedHolder.binding.bookDetailsListenButton.setOnClickListener(
                        when (viewModel.state) {
                            is PlaylistViewModel.State.None -> {
                                View.OnClickListener { listener?.onDidClickListenButton(item) }
                            }
                            is PlaylistViewModel.State.Editing -> null
                        }
                    )
                    castedHolder.binding.booklibraryuiDetailSecondaryDownloadButton.visibility = View.VISIBLE
                    // A click listener is attached only in the None state and only while the
                    // playlist is not fully downloaded. For example, a Downloading playlist gets
                    // the listener, whose callback the label presents as a cancel, while a
                    // Downloaded one gets null.
                    castedHolder.binding.booklibraryuiDetailSecondaryDownloadButton.setOnClickListener(
                        when (viewModel.state) {
                            is PlaylistViewModel.State.None -> {
                                if (item.downloadState !is DownloadState.Downloaded) {
                                    View.OnClickListener { listener?.onDidClickDownloadPlaylist() }
                                } else {
                                    null
                                }
                            }
                            is PlaylistViewModel.State.Editing -> null
                        }
                    )
                } else {
                    // With no content, both buttons are hidden. Their old click listeners are left
                    // in place but cannot be tapped.
                    castedHolder.binding.bookDetailsListenButton.visibility = View.GONE
                    castedHolder.binding.booklibraryuiDetailSecondaryDownloadButton.visibility = View.GONE
                }

                // Each state sets the progress visibility, the selected and activated flags and
                // the label together, so a recycled header never mixes flags from two states.
                // Downloading is the only state that is activated and the only one that shows
                // progress; Downloaded is the only one that is selected.
                when (item.downloadState) {
                    is DownloadState.NotDownloaded -> {
                        castedHolder.binding.booklibraryuiDetailSecondaryProgress.visibility = View.INVISIBLE
                        castedHolder.binding.booklibraryuiDetailSecondaryDownloadButton.isSelected = false
                        castedHolder.binding.booklibraryuiDetailSecondaryDownloadButton.isActivated = false
                        castedHolder.binding.booklibraryuiDetailSecondaryDownloadButtonLabel.text =
                            castedHolder.binding.root.context.getString(R.string.booklibraryui_detail_secondary_download_unselected)
                    }
                    is DownloadState.Downloading -> {
                        castedHolder.binding.booklibraryuiDetailSecondaryProgress.visibility = View.VISIBLE
                        // The bar's progress is set to the progress value carried by the
                        // Downloading state.
                        castedHolder.binding.booklibraryuiDetailSecondaryProgress.progress = (item.downloadState as DownloadState.Downloading).progress
                        castedHolder.binding.booklibraryuiDetailSecondaryDownloadButton.isSelected = false
                        castedHolder.binding.booklibraryuiDetailSecondaryDownloadButton.isActivated = true
                        castedHolder.binding.booklibraryuiDetailSecondaryDownloadButtonLabel.text =
                            castedHolder.binding.root.context.getString(R.string.booklibraryui_detail_secondary_cancel_download)
                    }
                    is DownloadState.Downloaded -> {
                        castedHolder.binding.booklibraryuiDetailSecondaryProgress.visibility = View.INVISIBLE
                        castedHolder.binding.booklibraryuiDetailSecondaryDownloadButton.isSelected = true
                        castedHolder.binding.booklibraryuiDetailSecondaryDownloadButton.isActivated = false
                        castedHolder.binding.booklibraryuiDetailSecondaryDownloadButtonLabel.text =
                            castedHolder.binding.root.context.getString(R.string.booklibraryui_detail_secondary_download_selected)
                    }
                }

                // All three secondary buttons share the same background drawable from
                // DrawableProvider.
                castedHolder.binding.booklibraryuiDetailSecondaryReadingListButtonBackground.background =
                    DrawableProvider.detailSecondaryButtonBackground
                castedHolder.binding.booklibraryuiDetailSecondaryDownloadButtonBackground.background =
                    DrawableProvider.detailSecondaryButtonBackground
                castedHolder.binding.booklibraryuiDetailSecondaryRateButtonBackground.background =
                    DrawableProvider.detailSecondaryButtonBackground

                // The reading-list slot serves as the delete-playlist button. Turning off
                // duplicate parent state lets the image keep its own selected flag instead of
                // copying its parent's, which is set unselected.
                castedHolder.binding.booklibraryuiDetailSecondaryReadingListButtonImage.isDuplicateParentStateEnabled = false
                castedHolder.binding.booklibraryuiDetailSecondaryReadingListButtonImage.isSelected = true
                castedHolder.binding.booklibraryuiDetailSecondaryReadingListButtonImage.setTintColorFromInt(ColorProvider.secondaryButtonTintUnselectedColor)
                castedHolder.binding.booklibraryuiDetailSecondaryReadingListButtonBackground.isSelected = false
                castedHolder.binding.booklibraryuiDetailSecondaryReadingListButtonLabel.text =
                    castedHolder.binding.root.context.getString(R.string.booklibraryui_detail_secondary_reading_list_selected)
                // Attached in every state, so the playlist can be deleted while editing too.
                castedHolder.binding.booklibraryuiDetailSecondaryReadingListButton.setOnClickListener {
                    listener?.onDidClickDeletePlaylist()
                }
            }

            is PlaylistViewModelItem.Track -> {
                val castedHolder = (holder as PlaylistViewHolder.Track)
                castedHolder.binding.booklibraryuiDetailMusicItemTitle.text = item.title
                castedHolder.binding.booklibraryuiDetailMusicItemArtist.text = item.artist
                // Only the first track, index 0, shows the top divider.
                castedHolder.binding.booklibraryuiDetailMusicItemTopDivider.visibility = if (item.index == 0) View.VISIBLE else View.GONE
                // Same sizing rule as the header, but bounded by the small cover size. Here the
                // view's layout params are not changed.
                val coverSize = CoverImageLoading.coverDimensions(
                    smallCoverSize,
                    item.coverInfo.width,
                    item.coverInfo.height
                )
                val url = item.coverInfo.url
                coverImageLoading?.loadCover(
                    url,
                    castedHolder.binding.booklibraryuiDetailMusicItemCover,
                    coverSize.width,
                    coverSize.height,
                    fallbackDrawable = item.coverInfo.fallbackDrawable
                )

                // Editing shows the drag handle and remove button. The caret becomes INVISIBLE
                // rather than GONE, so it still takes its space and the row layout does not shift
                // between modes.
                if (viewModel.state is PlaylistViewModel.State.None) {
                    castedHolder.binding.booklibraryuiDetailMusicItemDragHandle.visibility = View.GONE
                    castedHolder.binding.booklibraryuiDetailMusicItemRemove.visibility = View.GONE
                    castedHolder.binding.booklibraryuiDetailMusicItemCaret.visibility = View.VISIBLE
                } else {
                    castedHolder.binding.booklibraryuiDetailMusicItemDragHandle.visibility = View.VISIBLE
                    castedHolder.binding.booklibraryuiDetailMusicItemRemove.visibility = View.VISIBLE
                    castedHolder.binding.booklibraryuiDetailMusicItemCaret.visibility = View.INVISIBLE
                }

                // Editing hides both play indicators whatever isPlaying says. Otherwise exactly
                // one of the play and playing icons is visible.
                if (viewModel.state is PlaylistViewModel.State.Editing) {
                    castedHolder.binding.booklibraryuiDetailMusicItemPlay.visibility = View.GONE
                    castedHolder.binding.booklibraryuiDetailMusicItemPlaying.visibility = View.GONE
                } else if (item.isPlaying) {
                    castedHolder.binding.booklibraryuiDetailMusicItemPlay.visibility = View.GONE
                    castedHolder.binding.booklibraryuiDetailMusicItemPlaying.visibility = View.VISIBLE
                } else {
                    castedHolder.binding.booklibraryuiDetailMusicItemPlay.visibility = View.VISIBLE
                    castedHolder.binding.booklibraryuiDetailMusicItemPlaying.visibility = View.GONE
                }

                // Listeners are set or cleared in both branches because holders are recycled: a
                // row bound while editing and later rebound in None must lose its drag and remove
                // handlers, and the reverse.
                when (viewModel.state) {
                    is PlaylistViewModel.State.None -> {
                        castedHolder.binding.booklibraryuiDetailMusicItemDragHandle.setOnTouchListener(null)
                        castedHolder.binding.root.setOnClickListener {
                            listener?.onDidClickItem(item)
                        }
                        castedHolder.binding.booklibraryuiDetailMusicItemRemove.setOnClickListener(null)
                        castedHolder.binding.booklibraryuiDetailMusicItemCoverContainer.setOnClickListener {
                            listener?.onDidClickCover(item)
                        }
                    }
                    is PlaylistViewModel.State.Editing -> {
                        // Only ACTION_DOWN starts a drag, but returning true consumes every touch
                        // event on the handle, so the row's own click never sees them.
                        castedHolder.binding.booklibraryuiDetailMusicItemDragHandle.setOnTouchListener { _, event ->
                            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                                listener?.onDidStartDrag(holder)
                            }
                            true
                        }
                        // Row and cover clicks are cleared while editing, so taps do not open an
                        // item during reordering or deletion.
                        castedHolder.binding.root.setOnClickListener(null)
                        castedHolder.binding.booklibraryuiDetailMusicItemRemove.setOnClickListener {
                            listener?.onDidDeleteItem(item)
                        }
                        castedHolder.binding.booklibraryuiDetailMusicItemCoverContainer.setOnClickListener(null)
                    }
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Nothing to do
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Nothing to do
    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable is reported as an empty title. Every change is forwarded at once, so the
        // listener gets one call per keystroke.
        val title = s?.toString() ?: ""
        listener?.onDidEditTitle(title)
    }
}
