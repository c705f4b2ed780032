/*
 * Wraps one category list row for a RecyclerView, using the generated binding's root as the
 * holder's view.
 */
package fi.selbenix.booklibraryui.adapters

import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding

class CategoryListItemViewHolder(val binding: BooklibraryuiCategoryListItemBinding) :
    RecyclerView.ViewHolder(binding.root)
