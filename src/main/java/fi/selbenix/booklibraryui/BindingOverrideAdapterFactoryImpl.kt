/*
 * Wraps an optional factory from the host app and falls back to the built-in default adapters.
 */
package fi.selbenix.booklibraryui

import android.view.LayoutInflater
import android.view.ViewGroup

import fi.selbenix.booklibraryui.binding.adapters.AudiobookPlayerActivityOverrideAdapter
import fi.selbenix.booklibraryui.binding.adapters.BookListItemBindingOverrideAdapter
import fi.selbenix.booklibraryui.binding.adapters.DefaultAudiobookPlayerActivityOverrideAdapter
import fi.selbenix.booklibraryui.binding.adapters.DefaultBookListItemBindingOverrideAdapter

/**
 * Each method asks the wrapped factory first and uses the default adapter when the factory is null
 * or returns null. For example, a host that overrides only list items still gets the default
 * audiobook player binding.
 */
class BindingOverrideAdapterFactoryImpl(private val bindingOverrideAdapterFactory: BindingOverrideAdapterFactory?) : BindingOverrideAdapterFactory {
    override fun bookListItemBinding(layoutInflater: LayoutInflater, parentView: ViewGroup): BookListItemBindingOverrideAdapter {
        return bindingOverrideAdapterFactory?.bookListItemBinding(layoutInflater, parentView)
            ?: DefaultBookListItemBindingOverrideAdapter(layoutInflater, parentView)
    }

    override fun audiobookPlayerActivityBinding(layoutInflater: LayoutInflater): AudiobookPlayerActivityOverrideAdapter {
        return bindingOverrideAdapterFactory?.audiobookPlayerActivityBinding(layoutInflater)
            ?: DefaultAudiobookPlayerActivityOverrideAdapter(layoutInflater)
    }
}
