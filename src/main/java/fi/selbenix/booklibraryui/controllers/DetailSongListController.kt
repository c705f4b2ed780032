/*
 * Renders one row for each audio item of a book into a container the caller supplies, loads each
 * row's cover, and routes taps to the didClickItem and didClickCover streams. populateSongs must
 * run first, because it stores the row bindings and the book's guid. updateItemViews later uses
 * these to mark as playing the row whose index equals the player's current TOC entry. Playback
 * state changes from the player re-run that marking.
 */
package fi.selbenix.booklibraryui.controllers

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailMusicItemBinding
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.common.Guid
import fi.selbenix.common.IntSize
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

internal class DetailSongListController : PlayerEventListener {
    private var guid: Guid? = null

    private val coverImageLoading: CoverImageLoading?
        get() {
            return Provider.coverImageLoading.get()
        }

    /**
     * PublishSubject delivers only to current subscribers, so taps made before anyone subscribes
     * are dropped.
     */
    private val didClickCoverSubject: PublishSubject<Guid> = PublishSubject.create()
    val didClickCover: Observable<Guid> = didClickCoverSubject

    private val didClickItemSubject: PublishSubject<Guid> = PublishSubject.create()
    val didClickItem: Observable<Guid> = didClickItemSubject

    private var itemViews: List<BooklibraryuiDetailMusicItemBinding> = listOf()

    fun populateSongs(
        container: ViewGroup,
        book: BookMetadata,
        coverDimensions: IntSize?,
        resources: Resources?,
        layoutInflater: LayoutInflater?,
        audiobookPlayer: AudiobookPlayer?,
        coverInfoProvider: CoverInfoProvider?,
    ) {
        // Cleared and hidden up front, so any early return below leaves an empty, invisible
        // container.
        container.removeAllViews()
        container.visibility = View.GONE

        if (coverDimensions == null) {
            return
        }
        if (resources == null) {
            return
        }
        if (layoutInflater == null) {
            return
        }

        val audioItems = book.audioItems
        if (audioItems.isNullOrEmpty()) {
            return
        }

        container.visibility = View.VISIBLE

        // Set only after all checks pass. It is compared with the player's guid to decide whether
        // a row of this book can show as playing.
        guid = book.guid

        val coverSize = resources.getDimensionPixelSize(R.dimen.booklibraryui_detail_music_cover_size)

        val bindings =
            audioItems.mapIndexed { index, item ->
                val binding = BooklibraryuiDetailMusicItemBinding.inflate(layoutInflater, null, false)
                // Only the first row shows a top divider.
                binding.booklibraryuiDetailMusicItemTopDivider.visibility =
                    if (index == 0) View.VISIBLE else View.GONE

                // Playlists try the track's own cover by item guid. Other kinds, and tracks with
                // no guid or no cover info, fall back to the book cover.
                val uri =
                    if (book.kind === MediaKind.PLAYLIST) {
                        item.guid?.let {
                            coverInfoProvider?.coverInfoForTrack(it)?.url
                        }
                    } else {
                        null
                    }

                coverImageLoading?.loadCover(
                    uri ?: book.coverUrl,
                    binding.booklibraryuiDetailMusicItemCover,
                    coverDimensions.width,
                    coverDimensions.height,
                    coverSize,
                    coverSize,
                )

                // Numbering is 1-based: the item at index 0 shows as track 1.
                binding.booklibraryuiDetailMusicItemTitle.text =
                    resources.getString(
                        R.string.booklibraryui_detail_song_item_title,
                        index + 1,
                        item.title,
                    )
                binding.booklibraryuiDetailMusicItemArtist.text = item.artist

                // Items without a guid get no click listeners, so taps on their rows emit nothing.
                item.guid?.let { itemGuid ->
                    binding.root.setOnClickListener {
                        didClickItemSubject.onNext(itemGuid)
                    }
                    binding.booklibraryuiDetailMusicItemCoverContainer.setOnClickListener {
                        didClickCoverSubject.onNext(itemGuid)
                    }
                }

                binding
            }

        for (binding in bindings) {
            container.addView(binding.root)
        }

        // Kept for updateItemViews, which reads the rows in the same order as audioItems.
        itemViews = bindings
        updateItemViews(audiobookPlayer)
    }

    private fun updateItemViews(audiobookPlayer: AudiobookPlayer?) {
        if (itemViews.isEmpty()) {
            return
        }

        // -1 when there is no player, so no row index matches and every row shows the play icon.
        val index = audiobookPlayer?.currentTocEntryIndex ?: -1

        for ((position, binding) in itemViews.withIndex()) {
            // For example, with the player playing TOC entry 2 of this book, row 2 shows the
            // playing indicator. Pausing, or playing another book, sets every row back to the play
            // icon.
            val isItemPlaying =
                position == index &&
                    audiobookPlayer?.guid == guid &&
                    audiobookPlayer?.isPlaying == true

            if (isItemPlaying) {
                binding.booklibraryuiDetailMusicItemPlay.visibility = View.GONE
                binding.booklibraryuiDetailMusicItemPlaying.visibility = View.VISIBLE
            } else {
                binding.booklibraryuiDetailMusicItemPlay.visibility = View.VISIBLE
                binding.booklibraryuiDetailMusicItemPlaying.visibility = View.GONE
            }
        }
    }

    // PlayerEventListener

    override fun onPlaybackStateChanged(
        audiobookPlayer: AudiobookPlayer,
        state: PlayerEventListener.State,
    ) {
        updateItemViews(audiobookPlayer)
    }
}
