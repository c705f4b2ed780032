/*
 * Shows or hides the overlay on a book cover, using content from the configured cover overlay
 * provider.
 */
package fi.selbenix.booklibraryui

import android.view.View
import android.widget.TextView

import fi.selbenix.booklibraryui.metadata.Metadata

object BookCoverOverlayHandler {
    fun updateCoverOverlay(metadata: Metadata, containerView: View, type: BookCoverOverlayProvider.Type) {
        // With no provider, the container's visibility is left unchanged. With one, a null overlay
        // for this guid and type hides the container; otherwise its title and description are
        // filled in.
        val coverOverlayProvider = Provider.coverOverlayProvider ?: return
        val overlayContent = coverOverlayProvider.overlayForBookCover(metadata.guid, type)

        if (overlayContent != null) {
            containerView.visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.booklibraryuiBookListItemCoverOverlayTitle).text = overlayContent.title
            containerView.findViewById<TextView>(R.id.booklibraryuiBookListItemCoverOverlayDescription).text = overlayContent.description
        } else {
            containerView.visibility = View.GONE
        }
    }
}
