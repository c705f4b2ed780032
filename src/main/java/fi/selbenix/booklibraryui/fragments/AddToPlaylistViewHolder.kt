/*
 * Row holder for the add-to-playlist list, keeping the binding so the adapter reaches its views.
 */
package fi.selbenix.booklibraryui.fragments

import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiAddToPlaylistItemBinding

class AddToPlaylistViewHolder(val binding: BooklibraryuiAddToPlaylistItemBinding) :
    RecyclerView.ViewHolder(binding.root)
