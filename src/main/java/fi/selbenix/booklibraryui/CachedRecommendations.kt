package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.recommendations.Recommendations

/**
 * On-disk record of the recommendation groups fetched for one item.
 */
data class CachedRecommendations(
    val recommendations: List<Recommendations>,
)
