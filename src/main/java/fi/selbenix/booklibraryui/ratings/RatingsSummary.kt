/*
 * Holds one book's rating count and mean, and formats the mean to one decimal place.
 */
package fi.selbenix.booklibraryui.ratings

import com.google.gson.annotations.SerializedName

data class RatingsSummary(
    @SerializedName("count")
    val count: Int,
    @SerializedName("mean")
    val mean: Double
) {
    val formattedMean: String
        get() = String.format("%.1f", mean)
}
