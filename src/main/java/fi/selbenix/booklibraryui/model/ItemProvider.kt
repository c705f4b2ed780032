/*
 * Resolves a GUID to a library Item by checking the book library first and only then the playlist
 * store.
 */
package fi.selbenix.booklibraryui.model

import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.Item
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper

class ItemProvider(
    private val bookLibrary: BookLibrary,
    private val playlistStore: ProviderSingleWrapper<Optional<PlaylistStore>>
) {
    fun item(guid: Guid): Item? {
        // A book wins over a playlist with the same GUID; the result is null when neither source
        // finds it or no playlist store value is available.
        return (bookLibrary.book(guid) ?: playlistStore.get()?.value?.playlist(guid))
    }
}
