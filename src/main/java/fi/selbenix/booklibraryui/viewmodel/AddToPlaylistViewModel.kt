/*
 * Builds the picker rows from playlist responses. It takes the new-playlist row's title from a
 * string resource and gives each kept playlist its cover info from the provider. The waiting state
 * passes through unchanged.
 */
package fi.selbenix.booklibraryui.viewmodel

import android.content.Context
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid

/**
 * The rows of the add-to-playlist picker: "new playlist" first, then the playlists a track can be
 * added to, in the order given.
 */
data class AddToPlaylistViewModel(
    val items: List<Item>,
    val state: State,
) {
    sealed class Item {
        abstract val title: String

        data class NewPlaylist(override val title: String) : Item()
        data class ExistingPlaylist(val guid: Guid, override val title: String, val coverInfo: CoverInfo) : Item()
    }

    enum class State { NONE, WAITING }

    companion object {
        fun create(
            context: Context,
            playlists: List<PlaylistResponse>,
            coverInfoProvider: CoverInfoProvider,
            state: State
        ): AddToPlaylistViewModel {
            // Non-editable playlists are dropped. With three playlists of which one is editable,
            // the list has two items: the new-playlist row at index 0 and that playlist at index
            // 1.
            val items = listOf(Item.NewPlaylist(context.getString(R.string.booklibraryui_new_playlist))) +
                playlists.filter { it.editable }.map { playlist ->
                    Item.ExistingPlaylist(playlist.guid, playlist.name, coverInfoProvider.coverInfoForMetadata(playlist))
                }
            return AddToPlaylistViewModel(items, state)
        }
    }
}
