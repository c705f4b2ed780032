package fi.selbenix.booklibraryui.ratings

import fi.selbenix.common.Guid

/**
 * Rating summaries of all rated items, by item.
 */
data class RatingsSummariesResponse(
    val summaries: Map<Guid, RatingsSummary>,
)
