/*
 * Wraps a list of Recommendations in a single results property.
 */
package fi.selbenix.booklibraryui.recommendations

data class RecommendationsResponse(
    val results: List<Recommendations>,
)
