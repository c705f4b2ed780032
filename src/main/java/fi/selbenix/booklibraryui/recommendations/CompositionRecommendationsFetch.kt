/*
 * Builds at most one recommendations request for each composition member and runs all of them in
 * parallel. It then merges the outcomes into a single map keyed by member. A member with neither a
 * customer nor a product request is left out of the map. A failed request becomes an empty result,
 * so one failing member never fails the whole map.
 */
package fi.selbenix.booklibraryui.recommendations

import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.common.Assertions
import fi.selbenix.common.unsafeCast
import io.reactivex.Single

class CompositionRecommendationsFetch(
    private val recommendationsProvider: RecommendationsProvider,
) {
    /**
     * Emitted when no member carries any request, so callers can tell "nothing to fetch" apart
     * from an empty or failed result.
     */
    class NoRequestsException : Exception()

    fun fetchRecommendations(
        compositionMembers: List<CompositionMember>,
        etags: Map<CompositionMember, String>? = null
    ): Single<Map<CompositionMember, RecommendationsResult>> {
        /**
         * Throws unless called on the main thread.
         */
        Assertions.assertMainThread()

        val requests = compositionMembers.mapNotNull {
            // The etag is looked up per member; a null map or a missing key both give null, which
            // sends no If-None-Match header.
            val etag = etags?.get(it)
            val requests = it.customerRecommendations
            // Customer recommendations win: the product request is only used when the customer
            // request is null.
            if (requests != null) return@mapNotNull Request(it, requests, RequestType.CUSTOMER, etag)

            val productRequests = it.productRecommendations
            if (productRequests != null) return@mapNotNull Request(
                it,
                productRequests,
                RequestType.PRODUCT,
                etag
            )

            return@mapNotNull null
        }

        if (requests.isEmpty()) return Single.error(NoRequestsException())

        val singles = requests.map {
            recommendations(it)
                .onErrorReturn { RecommendationsResult.empty() }
                .map { recommendations -> Pair(it.member, recommendations) }
        }

        /**
         * Zip hands the combined values over as untyped elements, each being the Pair built above,
         * hence the cast; equal members collapse to the last one in associate.
         */
        return Single.zip(singles) {
            it.associate { result ->
                val pair = result.unsafeCast<Pair<CompositionMember, RecommendationsResult>>()
                return@associate pair.first to pair.second
            }
        }
    }

    private fun recommendations(requests: Request): Single<RecommendationsResult> {
        return when (requests.type) {
            RequestType.CUSTOMER -> recommendationsProvider.customerRecommendations(
                requests.requests,
                requests.etag
            )

            RequestType.PRODUCT -> recommendationsProvider.productRecommendations(
                requests.requests,
                requests.etag
            )
        }
    }

    private data class Request(
        val member: CompositionMember,
        val requests: RecommendationsRequests,
        val type: RequestType,
        val etag: String?,
    )

    private enum class RequestType {
        CUSTOMER, PRODUCT
    }
}
