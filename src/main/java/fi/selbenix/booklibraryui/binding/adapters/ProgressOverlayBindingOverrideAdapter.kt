package fi.selbenix.booklibraryui.binding.adapters

import android.view.View
import android.widget.TextView

/**
 * The views of the progress overlay on a cover.
 */
interface ProgressOverlayBindingOverrideAdapter {
    val root: View
    val booklibraryuiProgressOverlayText: TextView
}
