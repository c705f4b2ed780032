/*
 * Turns reader and audiobook player events from the book library into two Rx streams of current
 * positions. Navigating to a page triggers one lookup that emits the ebook marker. Playback
 * starting begins a 5-second poll that emits the audio position, and a stop-like state emits one
 * final position and ends the poll. The listeners are registered in init and stay registered until
 * onDestroy is called.
 */
package fi.selbenix.booklibraryui.position

import android.app.Activity
import android.os.Handler
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.books.ReaderUiEventListener
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.Guid
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class PositionEventBridge(private val bookLibrary: BookLibrary)
{
    /**
     * One handler serves every book, and removeCallbacksAndMessages(null) clears everything posted
     * to it, so only the most recently started audiobook is ever polled.
     */
    private val audioPollHandler: Handler = AndroidVersionUtils.currentLooperHandler()
    /**
     * PublishSubject does not replay, so subscribers only receive positions emitted after they
     * subscribe.
     */
    private val audioPublisher: PublishSubject<BookAudioPosition> = PublishSubject.create()
    private val epubPublisher: PublishSubject<BookEpubPosition> = PublishSubject.create()
    /**
     * Only page navigation matters here; all the other reader callbacks are deliberately empty.
     */
    private val booksAnalyticsListener: ReaderUiEventListener = object: ReaderUiEventListener {
        override fun onDismissed(activity: Activity, book: Book) {
        }
        override fun onFontSizeChanged(activity: Activity, book: Book, fontSize: Int) {
        }
        override fun onLayoutChanged(activity: Activity, book: Book, orientation: ReaderUiEventListener.Orientation, pageNumber: Int, pageCount: Int) {
        }
        override fun onNavigatedToPage(activity: Activity, book: Book, pageNumber: Int, pageCount: Int) {
            this@PositionEventBridge.onPageChanged(book.guid)
        }
        override fun onPresented(activity: Activity, book: Book, themeIdentifier: String, orientation: ReaderUiEventListener.Orientation) {
        }
        override fun onThemeChanged(activity: Activity, book: Book, themeIdentifier: String) {
        }
        override fun onTocClosed(activity: Activity, book: Book) {
        }
        override fun onTocOpened(activity: Activity, book: Book) {
        }
    }
    private val audiobooksAnalyticsListener: PlayerEventListener = object: PlayerEventListener {
        override fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: PlayerEventListener.State) {
            when (state) {
                PlayerEventListener.State.PLAYING -> this@PositionEventBridge.onAudioStarted(audiobookPlayer.guid)
                // Any other state falls into the empty else branch and leaves polling unchanged.
                PlayerEventListener.State.NONE, PlayerEventListener.State.STOPPED, PlayerEventListener.State.PAUSED -> this@PositionEventBridge.onAudioStopped(audiobookPlayer.guid)
                else -> {}
            }
        }
    }

    init {
        bookLibrary.addBooksAnalyticsListener(booksAnalyticsListener)
        bookLibrary.addAudiobookPlayerEventListener(audiobooksAnalyticsListener)
    }

    fun onDestroy()
    {
        bookLibrary.removeBooksAnalyticsListener(booksAnalyticsListener)
        bookLibrary.removeAudiobookPlayerEventListener(audiobooksAnalyticsListener)
    }

    private fun onAudioStarted(guid: Guid)
    {
        pollAudio(guid)
    }

    private fun onAudioStopped(guid: Guid)
    {
        // The last position is published before the pending poll is cancelled, so pausing still
        // reports where playback stopped.
        updateAudioPosition(guid)
        audioPollHandler.removeCallbacksAndMessages(null)
    }

    private fun pollAudio(guid: Guid)
    {
        val delay : Long = 5000
        // Clearing the earlier pending poll first stops repeated PLAYING events from stacking
        // parallel poll loops.
        audioPollHandler.removeCallbacksAndMessages(null)
        // The block reschedules itself, so starting playback at t=0 emits at about 5 s, 10 s, 15 s
        // and so on until a stop clears the handler.
        audioPollHandler.postDelayed(delay) {
            updateAudioPosition(guid)
            pollAudio(guid)
        }
    }

    private fun updateAudioPosition(guid: Guid)
    {
        // The callback supplies the ebook marker and the audio position; only the audio position
        // is used here.
        bookLibrary.positions(guid) { _, position ->
            if (position != null)
            {
                audioPublisher.onNext(BookAudioPosition(guid, position))
            }
        }
    }

    private fun onPageChanged(guid: Guid)
    {
        // Only the ebook marker is used here; a null marker emits nothing.
        bookLibrary.positions(guid) { marker, _ ->
            if (marker != null)
            {
                epubPublisher.onNext(BookEpubPosition(guid, marker))
            }
        }
    }

    val audioObservable: Observable<BookAudioPosition>
        get() = audioPublisher

    val epubObservable: Observable<BookEpubPosition>
        get() = epubPublisher
}
