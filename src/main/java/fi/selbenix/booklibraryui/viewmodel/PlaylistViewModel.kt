/*
 * Holds the playlist's display items, an idle or editing state with a waiting flag, and a header
 * offset. The offset maps list positions back to playlist positions. create only forwards its
 * arguments to createViewModel.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.playlists.PlaylistDownloadState
import fi.selbenix.booklibraryui.playlists.PlaylistResponse

data class PlaylistViewModel(val items: List<PlaylistViewModelItem>, val state: State, val headerOffset: Int) {
    sealed class State {
        abstract val isWaiting: Boolean

        /**
         * Keeps the current variant, None or Editing, and changes only the waiting flag.
         */
        fun copyState(isWaiting: Boolean): State = when (this) {
            is None -> copy(isWaiting = isWaiting)
            is Editing -> copy(isWaiting = isWaiting)
        }

        data class None(override val isWaiting: Boolean) : State()
        data class Editing(override val isWaiting: Boolean) : State()
    }

    /**
     * Null when no item has type HEADER or the first such item is not a Header instance.
     */
    val title: String?
        get() = (items.firstOrNull { it.type == PlaylistViewModelItem.Type.HEADER } as? PlaylistViewModelItem.Header)?.title

    /**
     * Any index below 1 gives -1; otherwise the header offset is subtracted, so with headerOffset
     * 1, index 3 maps to playlist index 2.
     */
    fun playlistIndexForViewModelIndex(viewModelIndex: Int): Int {
        return if (viewModelIndex >= 1) viewModelIndex - headerOffset else -1
    }

    companion object {
        fun create(
            playlist: PlaylistResponse,
            contentProvider: AppContentProvider,
            coverInfoProvider: CoverInfoProvider,
            audiobookPlayer: AudiobookPlayer?,
            downloadState: PlaylistDownloadState?,
            state: State
        ) =
            createViewModel(playlist, contentProvider, coverInfoProvider, audiobookPlayer, downloadState, state)
    }
}
