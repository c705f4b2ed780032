package fi.selbenix.booklibraryui

import android.view.LayoutInflater
import android.view.ViewGroup
import fi.selbenix.booklibraryui.binding.adapters.AudiobookPlayerActivityOverrideAdapter
import fi.selbenix.booklibraryui.binding.adapters.BookListItemBindingOverrideAdapter

/**
 * Lets the host supply its own list item and player layouts. A null result means the default
 * layout is used.
 */
interface BindingOverrideAdapterFactory {
    fun bookListItemBinding(layoutInflater: LayoutInflater, parentView: ViewGroup): BookListItemBindingOverrideAdapter?
    fun audiobookPlayerActivityBinding(layoutInflater: LayoutInflater): AudiobookPlayerActivityOverrideAdapter?
}
