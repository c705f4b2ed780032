/*
 * Carries the host's callbacks for opening book details, turning pages and switching library tabs.
 */
package fi.selbenix.booklibraryui.analytics

import android.app.Activity
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.library.Book

/**
 * Analytics callbacks for the host; register with BookLibraryController.addAnalyticsListener.
 */
interface BookLibraryAnalytics {
    /**
     * Unlike the other callbacks, this one may get a null activity.
     */
    fun onDidOpenBookDetailsView(activity: Activity?, book: Book)

    fun onNavigatedToPage(activity: Activity, book: Book, pageNumber: Int, pageCount: Int)

    fun onDidSelectLibraryTab(activity: Activity, tab: Tab)
}
