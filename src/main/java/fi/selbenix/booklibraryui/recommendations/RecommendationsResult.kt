/*
 * Holds one fetch outcome: the recommendation lists, the server etag and how the etag download
 * ended.
 */
package fi.selbenix.booklibraryui.recommendations

import fi.selbenix.common.networking.EtagDownload

data class RecommendationsResult(
    val recommendations: List<Recommendations>,
    val etag: String?,
    val etagResult: EtagDownload.Result,
) {
    companion object {
        /**
         * Fallback for failed fetches: no lists, no etag, result FAILED.
         */
        fun empty(): RecommendationsResult = RecommendationsResult(
            recommendations = emptyList(),
            etag = null,
            etagResult = EtagDownload.Result.FAILED
        )
    }
}
