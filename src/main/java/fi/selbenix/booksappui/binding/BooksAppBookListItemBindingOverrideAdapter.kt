/*
 * Inflates this app's book list item layout and exposes its views through the
 * BookListItemBindingOverrideAdapter interface, so shared list code can drive an app-specific
 * layout. Nearly every member is a getter that forwards to the generated binding on each read. The
 * progress overlay is the exception: it is wrapped once, at construction, in its own adapter.
 * Because the binding is inflated when the object is built, every view exists before any member is
 * read.
 */
package fi.selbenix.booksappui.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import fi.selbenix.booklibraryui.binding.adapters.BookListItemBindingOverrideAdapter
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookCoverOverlayBinding
import fi.selbenix.booksappui.databinding.BooksappuiBookListItemBinding

public class BooksAppBookListItemBindingOverrideAdapter(layoutInflater: LayoutInflater, parentView: ViewGroup) :
    BookListItemBindingOverrideAdapter {

    /**
     * Passing false keeps the inflated view detached from parentView, which only supplies layout
     * parameters, so whoever uses root must attach it.
     */
    private val binding = BooksappuiBookListItemBinding.inflate(layoutInflater, parentView, false)

    override val root: View
        get() = binding.root
    override val bookListItemCover: ImageView
        get() = binding.bookListItemCover
    override val bookListItemTitle: TextView
        get() = binding.bookListItemTitle
    override val bookListItemAuthor: TextView
        get() = binding.bookListItemAuthor
    override val booklibraryuiBookListItemCoverSelectedOverlay: LinearLayout
        get() = binding.booklibraryuiBookListItemCoverSelectedOverlay
    override val booklibraryuiBookListItemCoverPositioningContainer: LinearLayout
        get() = binding.booklibraryuiBookListItemCoverPositioningContainer
    override val bookListReadButton: ImageView
        get() = binding.bookListReadButton
    override val bookListReadDiskButton: ImageView
        get() = binding.bookListReadDiskButton
    override val bookListListenButton: ImageView
        get() = binding.bookListListenButton
    override val bookListListenDiskButton: ImageView
        get() = binding.bookListListenDiskButton
    /**
     * The cover overlay is handed back as the library's own binding type, with no adapter around
     * it.
     */
    override val booklibraryBookCoverOverlay: BooklibraryuiBookCoverOverlayBinding
        get() = binding.booklibraryBookCoverOverlay
    /**
     * This is a stored value rather than a getter, so every read returns the same wrapper around
     * the nested progress overlay binding.
     */
    override val booklibraryuiProgressOverlay: BooksAppProgressOverlayBindingOverrideAdapter =
        BooksAppProgressOverlayBindingOverrideAdapter(binding.booksappuiProgressOverlay)
    override val booklibraryuiBookListItemRatingContainer: LinearLayout
        get() = binding.booklibraryuiBookListItemRatingContainer
    override val booklibraryuiBookListItemRatingLabel: TextView
        get() = binding.booklibraryuiBookListItemRatingLabel
    override val booklibraryuiBookListItemRatingIcon: ImageView
        get() = binding.booklibraryuiBookListItemRatingIcon
}
