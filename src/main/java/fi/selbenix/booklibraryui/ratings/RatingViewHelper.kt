/*
 * Fills a rating badge (a container, a label and a star icon) for a book. It reads the book's
 * `Rating` from an optional ratings provider. The user's own rating takes precedence over the
 * summary mean, and each case uses its own text colour and star drawable. `Type` chooses between
 * the composition and list-item drawable sets.
 */
package fi.selbenix.booklibraryui.ratings

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.library.rating
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.utils.CompatUtils

object RatingViewHelper {
    enum class Type {
        COMPOSITION,
        LIST_ITEM
    }

    fun setImagesAndResourcesIfNeeded(
        ratingsProvider: ProviderSingleWrapper<Optional<RatingsProvider>>,
        metadata: Metadata,
        type: Type,
        container: View,
        label: TextView,
        icon: ImageView
    ) {
        // The chain gives null when the wrapper has no value, the optional is empty or the book
        // has no rating, and in each of these cases the container is hidden.
        with(ratingsProvider.get()?.value?.let { it.rating(metadata) }) {
            if (this == null) {
                container.isVisible = false
                return
            }
            container.isVisible = true

            val colorProvider = Provider.colorProvider
            val resources = container.resources

            // If both `userRating` and `summary` are null, the container is shown but the label
            // and icon keep whatever they held before.
            when {
                // For example, a user rating of 4 shows "4" in the rated colour with a filled
                // star, even when a summary exists.
                userRating != null -> {
                    label.text = userRating.toString()
                    label.setTextColor(colorProvider.bookListItemRatingRatedColor)
                    icon.setImageDrawable(drawable(type, resources, true))
                }
                summary != null -> {
                    label.text = summary.formattedMean
                    label.setTextColor(colorProvider.bookListItemRatingNotRatedColor)
                    icon.setImageDrawable(drawable(type, resources, false))
                }
            }
        }
    }

    /**
     * Maps the two flags to one of four drawables: the type chooses the set, and `isRated` chooses
     * the rated or not-rated star.
     */
    private fun drawable(type: Type, resources: Resources, isRated: Boolean): Drawable? = CompatUtils
        .getDrawableCompat(
            resources, when (type) {
                Type.COMPOSITION -> if (isRated) {
                    R.drawable.booklibraryui_composition_item_rating_star_rated
                } else {
                    R.drawable.booklibraryui_composition_item_rating_star_not_rated
                }
                Type.LIST_ITEM -> if (isRated) {
                    R.drawable.booklibraryui_book_list_item_rating_star_rated
                } else {
                    R.drawable.booklibraryui_book_list_item_rating_star_not_rated
                }
            }
        )
}
