/*
 * Wraps an existing progress overlay binding so that its root and text view are reachable through
 * ProgressOverlayBindingOverrideAdapter; it inflates nothing itself.
 */
package fi.selbenix.booklibraryui.binding.adapters

import android.view.View
import android.widget.TextView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiProgressOverlayBinding

public class DefaultProgressOverlayBindingOverrideAdapter(binding: BooklibraryuiProgressOverlayBinding) :
    ProgressOverlayBindingOverrideAdapter {

    override val root: View = binding.root
    override val booklibraryuiProgressOverlayText: TextView = binding.booklibraryuiProgressOverlayText
}
