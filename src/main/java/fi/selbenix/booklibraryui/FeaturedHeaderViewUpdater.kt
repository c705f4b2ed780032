package fi.selbenix.booklibraryui

import android.view.View

/**
 * Host hook that decorates the featured header row.
 */
interface FeaturedHeaderViewUpdater {
    fun updateView(view: View)
}
