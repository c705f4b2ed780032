/*
 * Presents the app's progress overlay binding to the shared library as a
 * ProgressOverlayBindingOverrideAdapter, reading both views once at construction and keeping them.
 */
package fi.selbenix.booksappui.binding

import android.view.View
import android.widget.TextView

import fi.selbenix.booklibraryui.binding.adapters.ProgressOverlayBindingOverrideAdapter
import fi.selbenix.booksappui.databinding.BooklibraryuiProgressOverlayBinding

public class BooksAppProgressOverlayBindingOverrideAdapter(binding: BooklibraryuiProgressOverlayBinding) :
    ProgressOverlayBindingOverrideAdapter {

    override val root: View = binding.root
    override val booklibraryuiProgressOverlayText: TextView = binding.booklibraryuiProgressOverlayText
}
