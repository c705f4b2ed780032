/*
 * Wraps a row's view binding as a RecyclerView view holder, using the binding's root as the item
 * view so the row's views stay reachable through the binding.
 */
package fi.selbenix.booklibraryui.controllers

import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMediaFilterPickerItemBinding

class FilterItemViewHolder(val binding: BooklibraryuiMediaFilterPickerItemBinding) :
    RecyclerView.ViewHolder(binding.root)
