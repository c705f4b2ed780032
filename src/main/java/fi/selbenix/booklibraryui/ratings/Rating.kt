/*
 * Holds a ratings summary and the user's own rating; either may be null.
 */
package fi.selbenix.booklibraryui.ratings

data class Rating(
    val summary: RatingsSummary?,
    val userRating: Int?
)
