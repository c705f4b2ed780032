/*
 * Turns the callback-style onWillOpenBook into a Single for playlists: the playlist is wrapped in
 * a Book of kind PLAYLIST, and the policy handed to the callback becomes the emitted value.
 */
package fi.selbenix.booklibraryui.extensions

import fi.selbenix.booklibraryui.BookOpening
import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.library.Book
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import io.reactivex.Single
import io.reactivex.SingleEmitter

fun BookOpening.onWillOpenPlaylist(playlist: PlaylistResponse, currentPolicy: BookOpeningPolicy): Single<BookOpeningPolicy> =
    Single.create { emitter: SingleEmitter<BookOpeningPolicy> ->
        val book = Book(
            playlist.guid,
            playlist.title,
            "",
            false,
            false,
            MediaKind.PLAYLIST
        )

        // The Single succeeds only when onWillOpenBook calls this callback; if it never does,
        // subscribers keep waiting.
        onWillOpenBook(book, currentPolicy) {
            emitter.onSuccessIfNotDisposed(it)
        }
    }
