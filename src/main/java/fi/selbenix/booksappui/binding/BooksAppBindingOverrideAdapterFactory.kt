/*
 * Implements BindingOverrideAdapterFactory by returning this app's own adapters, so the library
 * builds book list items and the audiobook player from this app's layouts.
 */
package fi.selbenix.booksappui.binding

import android.view.LayoutInflater
import android.view.ViewGroup

import fi.selbenix.booklibraryui.BindingOverrideAdapterFactory
import fi.selbenix.booklibraryui.binding.adapters.AudiobookPlayerActivityOverrideAdapter
import fi.selbenix.booklibraryui.binding.adapters.BookListItemBindingOverrideAdapter

/**
 * Provides customizable UI components by overriding the classes in this package.
 */
public class BooksAppBindingOverrideAdapterFactory : BindingOverrideAdapterFactory {
    /**
     * Creates a new adapter on every call and passes it both the inflater and parentView.
     */
    public override fun bookListItemBinding(
        layoutInflater: LayoutInflater,
        parentView: ViewGroup,
    ): BookListItemBindingOverrideAdapter {
        return BooksAppBookListItemBindingOverrideAdapter(layoutInflater, parentView)
    }

    /**
     * Builds a new player adapter on each call; unlike the list item, it receives no parent view.
     */
    public override fun audiobookPlayerActivityBinding(
        layoutInflater: LayoutInflater,
    ): AudiobookPlayerActivityOverrideAdapter {
        return BooksAppAudiobookPlayerActivityOverrideAdapter(layoutInflater)
    }
}
