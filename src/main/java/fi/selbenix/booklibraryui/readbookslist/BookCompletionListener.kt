/*
 * Turns three signals into read-list completion: an optional stream of completed guids passed at
 * construction, the audiobook player reporting BOOK_DID_COMPLETE, and the reader reaching its last
 * page. Every signal goes through setCompleted. setCompleted waits for the app content provider,
 * looks up metadata for the guid, and marks the returned items as completed in ReadBooksListStore.
 * The other reader callbacks are empty.
 */
package fi.selbenix.booklibraryui.readbookslist

import android.app.Activity

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerStateContext
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.books.ReaderUiEventListener
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Observable

/**
 * Class that observes changes in the status of an item and calls [ReadBooksListStore.setCompleted]
 * whenever it reaches completed state.
 */
class BookCompletionListener(
    private val readBooksListStore: ReadBooksListStore,
    didCompleteEdition: Observable<Guid>?
) : PlayerEventListener, ReaderUiEventListener {

    /**
     * Reached only through its single, so any completion that arrives before the provider is ready
     * waits for it.
     */
    private val appContentProvider: ProviderSingleWrapper<AppContentProvider> = Provider.appContentProvider

    init {
        // The disposable is discarded, so this class never unsubscribes from the stream.
        didCompleteEdition?.subscribeBy {
            setCompleted(it)
        }?.ignoreDisposable()
    }

    /**
     * It marks the guids from the metadata response, not the guid passed in, so a lookup that
     * returns no items marks nothing.
     */
    private fun setCompleted(guid: Guid) {
        appContentProvider.single
            .flatMap { provider -> provider.itemMetadata(listOf(guid)) }
            .subscribeBy { readBooksListStore.setCompleted(it.map { it.guid }, true) }
    }

    // region PlayerEventListener
    override fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: PlayerEventListener.State) {
        if (state.context == AudiobookPlayerStateContext.BOOK_DID_COMPLETE) {
            setCompleted(audiobookPlayer.guid)
        }
    }
    // endregion

    // region ReaderUiEventListener overrides
    override fun onTocOpened(activity: Activity, book: Book) {}

    override fun onTocClosed(activity: Activity, book: Book) {}

    override fun onPresented(activity: Activity, book: Book, themeIdentifier: String, orientation: ReaderUiEventListener.Orientation) {}

    override fun onDismissed(activity: Activity, book: Book) {}

    /**
     * Fires when the last page is reached, for example page 120 of 120, and fires again each time
     * that page is revisited.
     */
    override fun onNavigatedToPage(activity: Activity, book: Book, pageNumber: Int, pageCount: Int) {
        if (pageNumber == pageCount) {
            setCompleted(book.guid)
        }
    }

    override fun onThemeChanged(activity: Activity, book: Book, themeIdentifier: String) {}

    override fun onFontSizeChanged(activity: Activity, book: Book, fontSize: Int) {}

    override fun onLayoutChanged(activity: Activity, book: Book, orientation: ReaderUiEventListener.Orientation, pageNumber: Int, pageCount: Int) {}
    // endregion
}
