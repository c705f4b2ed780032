/*
 * Drives a detail view's reading-list toggle. The container shows as selected, with a matching
 * label, when any of the item's guids is on the reading list or any matching library entry is
 * fully downloaded. update recomputes this from the shared reading-list controller and runs once
 * at construction. A tap either shows a login toast or calls toggleReadingListMembership, which
 * rechecks both conditions. It then adds the guids, or after confirmation removes them or deletes
 * the downloaded books.
 */
package fi.selbenix.booklibraryui.readinglist

import android.content.res.Resources
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.existingLibraryEntries
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.library.isAnythingFullyDownloaded
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.shared.TokenProvider

class ReadingListViewController(private val secondaryReadingListContainer: ViewGroup, private val secondaryText: TextView, private val bookLibrary: BookLibrary, private val metadata: Metadata, private val tokenProvider: TokenProvider) {

    private val readingListController: ProviderSingleWrapper<ReadingListController> = Provider.readingListController
    private val resources: Resources = secondaryText.context.resources
    /**
     * When this resource flag is true and there is no token, a tap only shows a toast and never
     * changes membership.
     */
    private val readingListRequiresLogin = resources.getBoolean(R.bool.booklibraryui_reading_list_requires_login)
    init {
        secondaryReadingListContainer.setOnClickListener {
            if (readingListRequiresLogin && !tokenProvider.hasToken) {
                Toast.makeText(secondaryReadingListContainer.context, R.string.booklibraryui_detail_reading_list_not_logged_in, Toast.LENGTH_SHORT).show()
            } else {
                toggleReadingListMembership()
            }
        }

        // Sets the initial selected state and label before any tap arrives.
        update()
    }

    fun update() {
        readingListController.get {
            // True if at least one of the metadata's guids is listed; with guids g1 and g2 and
            // only g2 listed, the view still shows as selected.
            val isInReadingList   = metadata.guids().any(it::readingListContainsGuid)
            val existingBooks     = bookLibrary.existingLibraryEntries(metadata)
            val isAnythingPresent = metadata.isAnythingFullyDownloaded(existingBooks)
            // A fully downloaded book counts as selected even when no guid is listed, so both
            // cases share one label.
            if (isInReadingList || isAnythingPresent) {
                secondaryReadingListContainer.isSelected = true
                secondaryText.text = resources.getString(R.string.booklibraryui_detail_secondary_reading_list_selected)
            } else {
                secondaryReadingListContainer.isSelected = false
                secondaryText.text = resources.getString(R.string.booklibraryui_detail_secondary_reading_list_unselected)
            }
        }
    }

    private fun toggleReadingListMembership() {
        val context = secondaryReadingListContainer.context
        readingListController.get {
            // The state is recomputed at tap time from the controller and library, not read back
            // from the view's isSelected flag.
            val isInReadingList   = metadata.guids().any(it::readingListContainsGuid)
            val existingBooks     = bookLibrary.existingLibraryEntries(metadata)
            val isAnythingPresent = metadata.isAnythingFullyDownloaded(existingBooks)
            if (!isInReadingList && !isAnythingPresent) {
                // Every guid of the metadata is added in one call.
                it.addToReadingList(metadata.guids())
            } else {
                // When both conditions hold, confirming removes only the guids and leaves
                // downloaded books; books are deleted only when nothing is listed.
                AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.booklibraryui_delete_book_alert_message))
                        .setPositiveButton(context.getString(R.string.booklibraryui_delete_book_alert_delete)) { _, _ ->
                            if (isInReadingList) {
                                it.removeFromReadingList(metadata.guids())
                            } else {
                                // existingBooks was captured before the dialog opened, so entries
                                // that appear while it is showing are not deleted.
                                existingBooks.forEach { it.value.delete() }
                            }
                        }
                        .setNegativeButton(context.getString(R.string.booklibraryui_delete_books_alert_cancel)) { _, _ -> }
                        .create()
                        .show()
            }

        }
    }
}
