/*
 * Fans reader and tab-bar callbacks out to every registered BookLibraryAnalytics listener. Book
 * events carry only a guid, so each one first calls book(), which waits for the content provider,
 * loads that item's metadata and builds a library Book. Listeners are notified only in the success
 * callback of that asynchronous lookup. Tab selection needs no lookup and is forwarded at once,
 * after a breadcrumb is recorded. Reader callbacks other than page navigation have empty bodies,
 * so those events reach no listener.
 */
package fi.selbenix.booklibraryui.analytics

import android.app.Activity
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.books.ReaderUiEventListener
import fi.selbenix.booklibraryui.books.ReaderUiEventListener.Orientation
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.singleItemMetadata
import fi.selbenix.common.Guid
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.ui.tabbar.TabBarController
import fi.selbenix.common.utils.RichieErrorReporting
import io.reactivex.Single

/**
 * Routes events to all registered implementations.
 */
class AnalyticsLogger(
    private val contentProvider: ProviderSingleWrapper<AppContentProvider>
) : ReaderUiEventListener, TabBarController.TabSelectionListener {
    /**
     * A set, so registering an equal listener twice still notifies it once per event.
     */
    private var listeners = mutableSetOf<BookLibraryAnalytics>()

    fun addListener(listener: BookLibraryAnalytics) {
        listeners.add(listener)

    }

    fun removeListener(listener: BookLibraryAnalytics) {
        listeners.remove(listener)
    }

    fun didOpenBookDetailsView(activity: Activity?, guid: Guid) {
        // Listeners are notified later, when the metadata lookup succeeds, not during this call.
        // The loop walks a toSet() snapshot, so a listener that adds or removes listeners from
        // inside its callback does not change the collection being iterated.
        book(guid).subscribeBy(onSuccess = {
            for (l in listeners.toSet()) {
                l.onDidOpenBookDetailsView(activity, it)
            }
        })
    }

    override fun onDismissed(activity: Activity, book: Book) {}

    override fun onFontSizeChanged(activity: Activity, book: Book, fontSize: Int) {}

    override fun onThemeChanged(activity: Activity, book: Book, themeIdentifier: String) {}

    override fun onLayoutChanged(
        activity: Activity,
        book: Book, orientation: Orientation,
        pageNumber: Int,
        pageCount: Int
    ) {}

    override fun onPresented(
        activity: Activity,
        book: Book,
        themeIdentifier: String,
        orientation: Orientation
    ) {}

    override fun onNavigatedToPage(
        activity: Activity,
        book: Book, pageNumber: Int,
        pageCount: Int
    ) {
        // The incoming reader Book is used only for its guid and is looked up again as a library
        // Book. pageNumber and pageCount are captured and passed on unchanged once the lookup
        // succeeds.
        book(book.guid).subscribeBy(
            onSuccess = {
                for (l in listeners.toSet()) {
                    l.onNavigatedToPage(activity, it, pageNumber, pageCount)
                }
            }
        )
    }

    override fun onTocOpened(activity: Activity, book: Book) {
    }

    override fun onTocClosed(activity: Activity, book: Book) {
    }

    override fun onTabSelected(activity: Activity, tab: ITab) {
        // Only the app's own Tab type is forwarded. Any other ITab is ignored, and no breadcrumb
        // is recorded for it.
        if (tab is Tab) {
            RichieErrorReporting.addBreadcrumb("Tab became visible: $tab")
            for (l in listeners.toSet()) {
                l.onDidSelectLibraryTab(activity, tab)
            }
        }
    }

    /**
     * Each call builds a new chain: provider, then metadata for this guid, then conversion to a
     * library Book. The fully qualified name keeps this Book apart from the imported reader Book.
     */
    fun book(guid: Guid): Single<fi.selbenix.booklibraryui.library.Book> {
        return contentProvider.single
            .flatMap { it.singleItemMetadata(guid) }
            .map { fi.selbenix.booklibraryui.library.Book.fromMetadata(it) }
    }
}
