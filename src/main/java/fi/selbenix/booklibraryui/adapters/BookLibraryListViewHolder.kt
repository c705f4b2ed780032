/*
 * Wraps one book list row for a RecyclerView, taking its view from the host-supplied binding
 * adapter's root.
 */
package fi.selbenix.booklibraryui.adapters

import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.binding.adapters.BookListItemBindingOverrideAdapter

class BookLibraryListViewHolder(val binding: BookListItemBindingOverrideAdapter) :
    RecyclerView.ViewHolder(binding.root)
