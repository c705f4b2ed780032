/*
 * Backs a RecyclerView list of categories, with a non-clickable title row in front when the
 * booklibraryui_show_category_list_title resource is true. setCategories replaces the list and
 * redraws every row. getItemCount and onBindViewHolder both shift positions by one when the title
 * is shown, so a category's index is the adapter position minus that offset. Category rows are
 * drawn by LinkListItemHelper, which gets the divider flags and the click listener, while the
 * title row is styled here with the provider's font and color.
 */
package fi.selbenix.booklibraryui.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.CategoryDescription
import fi.selbenix.booklibraryui.CategoryListIconProvider
import fi.selbenix.booklibraryui.LinkListItemHelper
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding

internal class AllBooksCategoryListAdapter(
    private val layoutInflater: LayoutInflater,
    categoryListIconProvider: CategoryListIconProvider?,
    private val onClickListener: (String) -> Unit
) : RecyclerView.Adapter<CategoryListItemViewHolder>() {

    /**
     * Null until setCategories is called, and a null or empty list gives zero rows, so the title
     * row never appears on its own.
     */
    private var categories: List<CategoryDescription>? = null

    private val fontProvider = Provider.fontProvider
    private val colorProvider = Provider.colorProvider
    /**
     * Falls back to the platform default typeface when no category title font is provided.
     */
    private val titleFont = fontProvider.categoryListTitleFont ?: Typeface.DEFAULT
    private val showCategoryListTitle = layoutInflater.context.resources
        .getBoolean(R.bool.booklibraryui_show_category_list_title)

    private val showTopDivider = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_show_category_list_top_divider)

    private val linkListItemHelper =
        LinkListItemHelper(layoutInflater.context, categoryListIconProvider)

    enum class Type {
        HEADER,
        ITEM
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CategoryListItemViewHolder {
        // The title row and the category rows use the same layout. The title row differs only in
        // how onBindViewHolder configures it.
        val binding = BooklibraryuiCategoryListItemBinding.inflate(layoutInflater, parent, false)
        return CategoryListItemViewHolder(binding)
    }

    fun setCategories(categories: List<CategoryDescription>?) {
        this.categories = categories
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CategoryListItemViewHolder, position: Int) {
        val context = layoutInflater.context

        with(holder.binding) {
            // The title row is inert: its click listener, focus and background are removed, and
            // its divider is INVISIBLE, so the divider still takes up space.
            if (position == 0 && showCategoryListTitle) {
                categoryListItem.text = context.getString(R.string.booklibraryui_categories)
                // The !! throws if the color provider has no primary dark color.
                categoryListItem.setTextColor(colorProvider.primaryDarkColor!!)
                categoryListItem.typeface = titleFont
                categoryListItemArrow.visibility = View.GONE
                root.isClickable = false
                root.isFocusable = false
                root.setOnClickListener(null)
                root.background = null
                booklibraryuiCategoryListItemDivider.visibility = View.INVISIBLE

            } else {
                val categoryOffset = if (showCategoryListTitle) 1 else 0
                val categoryPosition = if (categoryOffset != 0) position - 1 else position
                // Only the first category row can get a top divider (position 1 with a title,
                // position 0 without), and only when the top-divider resource is enabled.
                val topDivider = position == categoryOffset && showTopDivider
                // With a title row and 3 categories, the last row is position 3, which equals the
                // size, so that row gets no bottom divider.
                val bottomDivider = !(categories != null && position == categories!!.size)
                // A missing category gives an empty title and a null icon identifier, so the
                // helper is asked to show its generic icon.
                val category =  categories?.get(categoryPosition)
                linkListItemHelper.updateView(
                    context,
                    holder.binding,
                    showTopDivider = topDivider,
                    addMarginForTopDivider = false,
                    showBottomDivider = bottomDivider,
                    showGenericIconIfIdentifierIsNull = true,
                    linkTitle = category?.title ?: "",
                    linkIconIdentifier = category?.iconIdentifier,
                    onClickListener = onClickListener
                )
            }
        }
    }

    override fun getItemCount(): Int {
        val categorySize = this.categories?.size ?: 0
        val categoryOffset = if (showCategoryListTitle) 1 else 0
        // Example: 4 categories with the title enabled give 5 rows, and an empty list gives 0.
        return if (categorySize > 0)
            categorySize + categoryOffset
        else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && showCategoryListTitle) {
            Type.HEADER.ordinal
        } else {
            Type.ITEM.ordinal
        }
    }
}
