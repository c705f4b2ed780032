/*
 * Renders the rows of an AddToPlaylistViewModel in a RecyclerView. The fragment sets viewModel and
 * calls notifyDataSetChanged, and until then the list is empty. Each row shows a cover, its title
 * and a click handler. The new-playlist row uses a fixed drawable. Existing playlists load a cover
 * sized by CoverImageLoading.coverDimensions. Clicks reach the Listener only while the view
 * model's state is NONE.
 */
package fi.selbenix.booklibraryui.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiAddToPlaylistItemBinding
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.viewmodel.AddToPlaylistViewModel
import fi.selbenix.booklibraryui.viewmodel.AddToPlaylistViewModel.Item

class AddToPlaylistAdapter(
    private val inflater: LayoutInflater,
    private val listener: Listener
) :
    RecyclerView.Adapter<AddToPlaylistViewHolder>() {

    /**
     * While null, getItemCount returns 0 and onBindViewHolder leaves holders untouched.
     */
    var viewModel: AddToPlaylistViewModel? = null

    /**
     * Read from Provider on every access instead of cached, so it can be null.
     */
    private val coverImageLoading: CoverImageLoading?
        get() = Provider.coverImageLoading.get()

    interface Listener
    {
        fun onDidClickItem(item: Item)
    }

    /**
     * Target cover size in pixels. It is the first argument to coverDimensions, together with each
     * cover's own width and height.
     */
    private val coverSize = inflater.context.resources.
         getDimensionPixelSize(R.dimen.booklibraryui_detail_music_cover_size)


    init {
        // Ids come from getItemId below, so each row needs an id that stays put while the list is
        // rebuilt.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddToPlaylistViewHolder {
        val binding = BooklibraryuiAddToPlaylistItemBinding.inflate(inflater, parent, false)
        return AddToPlaylistViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AddToPlaylistViewHolder, position: Int) {
        val viewModel = this.viewModel ?: return
        // A position past the end of the list binds nothing and leaves the holder's old content.
        val item = viewModel.items.getOrNull(position) ?: return
        // Without a cover loader only the existing-playlist cover is left unloaded.

        when (item) {
            is Item.NewPlaylist -> {
                holder.binding.booklibraryuiAddToPlaylistItemCover.setImageResource(
                    R.drawable.booklibraryui_new_playlist_cover
                )
            }
            is Item.ExistingPlaylist -> {
                val coverDimensions = CoverImageLoading.coverDimensions(
                    coverSize, item.coverInfo.width, item.coverInfo.height
                )
                coverImageLoading?.loadCover(
                    imageUrl = item.coverInfo.url,
                    view = holder.binding.booklibraryuiAddToPlaylistItemCover,
                    width = coverDimensions.width, height = coverDimensions.height,
                    fallbackDrawable = item.coverInfo.fallbackDrawable
                )
            }
        }

        // The listener is replaced on every bind. The rebind that follows a state change therefore
        // turns clicks on or off.
        holder.binding.root.setOnClickListener(
            when (viewModel.state) {
                AddToPlaylistViewModel.State.NONE -> View.OnClickListener {
                    listener.onDidClickItem(item)
                }
                AddToPlaylistViewModel.State.WAITING -> null // disable clicks while waiting
            }
        )

        holder.binding.booklibraryuiAddToPlaylistItemTitle.text = item.title
    }

    /**
     * The new-playlist row is always 1, and existing playlists use their guid's hash. An id
     * follows its playlist when the sorted order shifts, and a missing item gives -1.
     */
    override fun getItemId(position: Int): Long =
        when (val item = viewModel?.items?.getOrNull(position)) {
            is Item.NewPlaylist -> 1
            is Item.ExistingPlaylist -> item.guid.hashCode().toLong()
            null -> -1
        }

    override fun getItemCount(): Int = viewModel?.items?.size ?: 0

}
