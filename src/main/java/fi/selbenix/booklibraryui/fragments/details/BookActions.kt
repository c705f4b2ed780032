/*
 * Sets up the action bar's right button of a detail view, shown with a more icon and listener only
 * in BOOK mode.
 */
package fi.selbenix.booklibraryui.fragments.details

import android.view.View
import android.widget.ImageButton
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment

internal fun configureBookActionsButton(view: View, viewMode: BookDetailsFragment.ViewMode, onClickListener: View.OnClickListener): View? {
    val button = view.findViewById<View>(R.id.booklibraryui_action_bar_right_button) as? ImageButton
        ?: return null
    return if (viewMode == BookDetailsFragment.ViewMode.BOOK) {
        button.visibility = View.VISIBLE
        button.setImageResource(R.drawable.booklibraryui_action_bar_more)
        button.setOnClickListener(onClickListener)
        button
    } else {
        button.visibility = View.GONE
        // Callers get null both when the button is missing and when it is hidden.
        null
    }
}
