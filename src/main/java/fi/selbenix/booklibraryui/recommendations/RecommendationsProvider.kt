/*
 * Routes customer and product recommendation requests to their own networking instance. Either
 * instance may be null, and a call for a missing instance yields an error Single instead of
 * throwing.
 */
package fi.selbenix.booklibraryui.recommendations

import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import io.reactivex.Single

class RecommendationsProvider(
    private val customerRecommendationsNetworking: RecommendationsNetworking?,
    private val productRecommendationsNetworking: RecommendationsNetworking?,
) {
    fun customerRecommendations(
        recommendations: RecommendationsRequests,
        etag: String? = null
    ): Single<RecommendationsResult> {
        return recommendations(customerRecommendationsNetworking, recommendations, etag)
    }

    fun productRecommendations(
        recommendations: RecommendationsRequests,
        etag: String? = null
    ): Single<RecommendationsResult> {
        return recommendations(productRecommendationsNetworking, recommendations, etag)
    }

    private fun recommendations(
        networking: RecommendationsNetworking?,
        recommendations: RecommendationsRequests,
        etag: String?
    ): Single<RecommendationsResult> {
        // The error Single is caught by onErrorReturn in CompositionRecommendationsFetch, so a
        // missing networking instance gives an empty result for that member.
        return networking?.recommendations(recommendations, etag)
            ?: Single.error(Exception("no networking available for recommendations"))
    }
}
