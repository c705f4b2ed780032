package fi.selbenix.booklibraryui.ratings

import fi.selbenix.common.Guid

/**
 * The user's own ratings, by item.
 */
data class UserRatingsResponse(
    val ratings: Map<Guid, Int>,
)
