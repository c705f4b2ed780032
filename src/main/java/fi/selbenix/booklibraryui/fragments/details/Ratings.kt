/*
 * Updates the rating widgets of a detail cover header. The secondary rate button is shown in a
 * selected state with the user's own rating when one exists, or unselected when none exists, and
 * is hidden when review counts are off. When a summary is given, a pluralised review count is
 * shown with a row of five star images derived from the mean rating. Without a summary, the whole
 * review count container is hidden.
 */
package fi.selbenix.booklibraryui.fragments.details

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.math.MathUtils
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.ratings.Rating
import fi.selbenix.booklibraryui.ratings.RatingsSummary
import fi.selbenix.common.utils.getDrawableCompat

internal fun updateRateButton(binding: BooklibraryuiDetailCoverHeaderBinding, showReviewCount: Boolean, rating: Rating?, onClickListener: View.OnClickListener) {
    if (showReviewCount) {
        binding.booklibraryuiDetailSecondaryRateButton.visibility = View.VISIBLE
        val resources = binding.root.resources

        // In the unselected state the icon shows and the rating label is hidden; a null rating is
        // treated the same as no user rating.
        if (rating?.userRating == null) {
            binding.booklibraryuiDetailSecondaryRateButton.isSelected = false
            binding.booklibraryuiDetailSecondaryRateButtonIcon.visibility = View.VISIBLE
            binding.booklibraryuiDetailSecondaryRateButtonContentLabel.visibility = View.GONE
            binding.booklibraryuiDetailSecondaryRateButtonLabel.text = resources.getString(R.string.booklibraryui_detail_secondary_rate_unselected)
        } else {
            binding.booklibraryuiDetailSecondaryRateButton.isSelected = true
            binding.booklibraryuiDetailSecondaryRateButtonIcon.visibility = View.GONE
            binding.booklibraryuiDetailSecondaryRateButtonContentLabel.visibility = View.VISIBLE
            binding.booklibraryuiDetailSecondaryRateButtonContentLabel.text =
                resources.getString(R.string.booklibraryui_detail_secondary_rate_button_rating, rating.userRating)
            binding.booklibraryuiDetailSecondaryRateButtonLabel.text = resources.getString(R.string.booklibraryui_detail_secondary_rate_selected)
        }

        // The listener is set in both states, so the button stays clickable after the user has
        // rated.
        binding.booklibraryuiDetailSecondaryRateButton.setOnClickListener(onClickListener)
    } else {
        binding.booklibraryuiDetailSecondaryRateButton.visibility = View.GONE
    }
}

internal fun updateReviewCount(binding: BooklibraryuiDetailCoverHeaderBinding, ratingsSummary: RatingsSummary?) {
    if (ratingsSummary != null) {
        val context = binding.root.context
        val resources = binding.root.resources

        binding.booklibraryuiDetailReviewCountContainer.visibility = View.VISIBLE
        // The count both selects the plural form and fills in the number.
        binding.booklibraryuiDetailReviewCount.text =
            resources.getQuantityString(
                R.plurals.booklibraryui_detail_review_count,
                ratingsSummary.count,
                ratingsSummary.count
            )

        // Old stars are cleared first so that repeated updates don't stack more than five.
        binding.booklibraryuiDetailReviewCountStars.removeAllViews()
        val mean = MathUtils.clamp(ratingsSummary.mean, 0.0, 5.0)

        for (drawable in (0 until 5).map { nextInt ->
            val offset = mean - nextInt
            // Each star i gets the offset mean minus i: below 0.1 is empty, below 0.9 is half, and
            // anything else is full. For example, a mean of 3.5 gives offsets 3.5, 2.5, 1.5, 0.5
            // and -0.5, which is three full stars, one half star and one empty star.
            when {
                offset < 0.1 -> resources.getDrawableCompat(R.drawable.booklibraryui_detail_review_star_empty)
                offset < 0.9 -> resources.getDrawableCompat(R.drawable.booklibraryui_detail_review_star_half)
                else -> resources.getDrawableCompat(R.drawable.booklibraryui_detail_review_star_full)
            }
        }) {
            val imageView = ImageView(context).apply {
                setImageDrawable(drawable)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The same margin on both sides spaces the stars evenly.
                    leftMargin = resources.getDimension(R.dimen.booklibraryui_review_star_side_margin).toInt()
                    rightMargin = resources.getDimension(R.dimen.booklibraryui_review_star_side_margin).toInt()
                }
            }

            binding.booklibraryuiDetailReviewCountStars.addView(imageView)
        }
    } else {
        binding.booklibraryuiDetailReviewCountContainer.visibility = View.GONE
    }
}
