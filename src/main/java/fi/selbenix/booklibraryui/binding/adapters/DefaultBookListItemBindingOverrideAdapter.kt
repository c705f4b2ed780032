/*
 * Inflates one book list item layout for a given parent container and exposes its views through
 * BookListItemBindingOverrideAdapter. Each construction builds a fresh view tree, so one instance
 * corresponds to one item view. The cover overlay is passed through as its raw included binding,
 * while the progress overlay is wrapped in DefaultProgressOverlayBindingOverrideAdapter.
 */
package fi.selbenix.booklibraryui.binding.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookCoverOverlayBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding

public class DefaultBookListItemBindingOverrideAdapter(
    layoutInflater: LayoutInflater,
    parentView: ViewGroup
) : BookListItemBindingOverrideAdapter {
    /**
     * Passing parentView with attachToParent set to false gives the root layout params suited to
     * that parent without adding it, leaving the adding to the caller.
     */
    private val binding = BooklibraryuiBookListItemBinding.inflate(layoutInflater, parentView, false)

    override val root: View = binding.root
    override val bookListItemCover: ImageView = binding.bookListItemCover
    override val bookListItemTitle: TextView = binding.bookListItemTitle
    override val bookListItemAuthor: TextView = binding.bookListItemAuthor
    override val booklibraryuiBookListItemCoverSelectedOverlay: View = binding.booklibraryuiBookListItemCoverSelectedOverlay
    override val booklibraryuiBookListItemCoverPositioningContainer: View = binding.booklibraryuiBookListItemCoverPositioningContainer
    override val bookListReadButton: ImageView = binding.bookListReadButton
    override val bookListReadDiskButton: ImageView = binding.bookListReadDiskButton
    override val bookListListenButton: ImageView = binding.bookListListenButton
    override val bookListListenDiskButton: ImageView = binding.bookListListenDiskButton
    override val booklibraryBookCoverOverlay: BooklibraryuiBookCoverOverlayBinding = binding.booklibraryBookCoverOverlay
    /**
     * Typed as the concrete default adapter and built at once from the included layout's binding,
     * so it wraps views already inside this item's tree.
     */
    override val booklibraryuiProgressOverlay: DefaultProgressOverlayBindingOverrideAdapter =
        DefaultProgressOverlayBindingOverrideAdapter(binding.booklibraryuiProgressOverlay)
    override val booklibraryuiBookListItemRatingContainer: LinearLayout =
        binding.booklibraryuiBookListItemRatingContainer
    override val booklibraryuiBookListItemRatingLabel: TextView = binding.booklibraryuiBookListItemRatingLabel
    override val booklibraryuiBookListItemRatingIcon: ImageView = binding.booklibraryuiBookListItemRatingIcon
}
