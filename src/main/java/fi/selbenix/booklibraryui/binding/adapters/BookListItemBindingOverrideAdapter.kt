/*
 * Lists the views of one book list row that an implementation must expose with these widget types,
 * so a host layout can stand in for the library's own. BookLibraryListViewHolder and the
 * InlineBook composition holder both take it.
 */
package fi.selbenix.booklibraryui.binding.adapters

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookCoverOverlayBinding

/**
 * The views of one book list item, whichever layout the host supplies them from.
 */
interface BookListItemBindingOverrideAdapter {
    val root: View
    val bookListItemCover: ImageView
    val bookListItemTitle: TextView
    val bookListItemAuthor: TextView
    val booklibraryuiBookListItemCoverSelectedOverlay: View
    val booklibraryuiBookListItemCoverPositioningContainer: View
    val bookListReadButton: ImageView
    val bookListReadDiskButton: ImageView
    val bookListListenButton: ImageView
    val bookListListenDiskButton: ImageView
    /**
     * The cover overlay is a generated binding, so its layout is fixed; the progress overlay below
     * is an adapter the host can replace.
     */
    val booklibraryBookCoverOverlay: BooklibraryuiBookCoverOverlayBinding
    val booklibraryuiProgressOverlay: ProgressOverlayBindingOverrideAdapter
    val booklibraryuiBookListItemRatingContainer: LinearLayout
    val booklibraryuiBookListItemRatingLabel: TextView
    val booklibraryuiBookListItemRatingIcon: ImageView
}
