/*
 * Binds one clickable link row in a RecyclerView: its text, color, font, ripple background,
 * dividers, top margin and optional icon. The font, the colors and the divider margin are resolved
 * once at construction and reused on every bind. updateView sets every property it touches on both
 * branches, so a recycled row keeps no state from a previous item.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding

class LinkListItemHelper(
    context: Context,
    private val categoryListIconProvider: CategoryListIconProvider?,
) {
    private val fontProvider = Provider.fontProvider
    private val colorProvider = Provider.colorProvider
    private val itemFont: Typeface = fontProvider.categoryListItemFont ?: Typeface.DEFAULT
    private val topDividerMargin = context.resources.getDimensionPixelSize(R.dimen.booklibraryui_detail_divider_top_margin)

    fun updateView(
        context: Context,
        binding: BooklibraryuiCategoryListItemBinding,
        showTopDivider: Boolean,
        addMarginForTopDivider: Boolean,
        showBottomDivider: Boolean,
        showGenericIconIfIdentifierIsNull: Boolean,
        linkTitle: String,
        linkIconIdentifier: String?,
        onClickListener: (title: String) -> Unit
    ) {
        // The row must be laid out by a RecyclerView, because these params are cast to its
        // LayoutParams and changed in place.
        val lp = binding.root.layoutParams as RecyclerView.LayoutParams
        // The margin applies only when the top divider is shown and a margin is requested. Every
        // other case resets it to 0.
        if (showTopDivider) {
            binding.booklibraryuiCategoryListItemTopDivider.visibility = View.VISIBLE
            if (addMarginForTopDivider) {
                lp.topMargin = topDividerMargin
            } else {
                lp.topMargin = 0
            }
        } else {
            binding.booklibraryuiCategoryListItemTopDivider.visibility = View.GONE
            lp.topMargin = 0
        }
        binding.categoryListItem.text = linkTitle
        binding.categoryListItem.setTextColor(colorProvider.categoryListItemColor)
        binding.categoryListItem.typeface = itemFont
        binding.categoryListItemArrow.visibility = View.VISIBLE
        binding.root.isClickable = true
        binding.root.isFocusable = true
        // Resolves the theme's selectableItemBackground attribute to a resource id so the row
        // shows the standard pressed feedback.
        TypedValue().apply {
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, this, true)
            binding.root.setBackgroundResource(resourceId)
        }
        // The listener receives the title bound in this call.
        binding.root.setOnClickListener { onClickListener(linkTitle) }

        if (showBottomDivider) {
            binding.booklibraryuiCategoryListItemDivider.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the space of the bottom divider, whereas the hidden top divider uses
            // GONE and takes no space.
            binding.booklibraryuiCategoryListItemDivider.visibility = View.INVISIBLE
        }

        setIcon(binding, showGenericIconIfIdentifierIsNull, linkIconIdentifier)
    }

    private fun hideIcon(binding: BooklibraryuiCategoryListItemBinding) {
        binding.booklibraryuiCategoryListItemIcon.visibility = View.GONE
    }

    private fun setIcon(
        binding: BooklibraryuiCategoryListItemBinding,
        showGenericIconIfIdentifierIsNull: Boolean,
        linkIconIdentifier: String?
    ) {
        // With no icon provider the icon is always hidden. Otherwise it shows when an identifier
        // is given, or when the identifier is null and the generic icon is allowed, in which case
        // the provider receives that null.
        categoryListIconProvider?.let { categoryListIconProvider ->
            if (linkIconIdentifier == null && showGenericIconIfIdentifierIsNull ||
                linkIconIdentifier != null
            ) {
                binding.booklibraryuiCategoryListItemIcon.visibility = View.VISIBLE
                binding.booklibraryuiCategoryListItemIcon.setImageResource(categoryListIconProvider.iconForCategory(linkIconIdentifier))
            } else {
                hideIcon(binding)
            }
        } ?: hideIcon(binding)
    }
}
