/*
 * Sends a recommendations request body as a JSON POST to a fixed URL through the shared download
 * queue and exposes the outcome as a Single. The flow is recommendations, then the token callback,
 * then downloadRecommendations, which builds and queues the download, then processResponse, which
 * parses the reply. Each step finishes the same SingleSubject with exactly one success or error.
 * The etag passed in becomes an If-None-Match header, and the reply's etag and its EtagDownload
 * result are carried back in RecommendationsResult.
 */
package fi.selbenix.booklibraryui.recommendations

import com.google.gson.Gson
import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setContentType
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.net.URL

class RecommendationsNetworking(
    private val url: URL,
    private val requiresAuthentication: Boolean,
    private val downloadQueue: IUrlDownloadQueue,
    private val downloadFactory: UrlDownloadFactory,
    private val tokenProvider: TokenProvider,
    private val gson: Gson
) {
    fun recommendations(
        requests: RecommendationsRequests,
        etag: String? = null
    ): Single<RecommendationsResult> {
        // A subject lets the callback-based token request and download complete the Single later;
        // an error set before returning is still delivered to late subscribers.
        val result = SingleSubject.create<RecommendationsResult>()

        // Fails fast without calling the token provider when authentication is required but no
        // token exists.
        if (requiresAuthentication && !tokenProvider.hasToken) {
            result.onError(Exception("requires authentication and has no token"))
            return result
        }

        // When authentication is not required, a null token still continues and the request is
        // sent without a bearer token.
        tokenProvider.token(
            TokenProvider.RequestReason.NoToken(),
            TokenProvider.TokenRequestTrigger.RECOMMENDATIONS
        ) { token -> downloadRecommendations(token, requests, etag, result) }

        return result
    }

    private fun downloadRecommendations(
        token: String?,
        recommendations: RecommendationsRequests,
        etag: String?,
        single: SingleSubject<RecommendationsResult>
    ) {
        // The token can be lost between the hasToken check and this callback, so it is checked
        // again.
        if (requiresAuthentication && token == null) {
            single.onError(Exception("requires authentication and did not get token"))
            return
        }

        val download = downloadFactory.downloadToMemory(url)
        download.setContentType(ContentType.JSON)
        download.requestMethod = URLDownload.RequestMethod.POST
        token?.let { download.setBearerToken(it) }
        // Lets the server answer that the data is unchanged since the previous fetch with this
        // etag.
        etag?.let { download.setRequestHeader("If-None-Match", it) }
        download.setBytesToUpload(recommendations.body.toByteArray())
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
                processResponse(success, single, download)
            }
        })
        downloadQueue.queueDownload(download)
    }

    private fun processResponse(
        success: Boolean,
        single: SingleSubject<RecommendationsResult>,
        download: URLDownload
    ) {
        // Any transport failure becomes an error; CompositionRecommendationsFetch turns it into an
        // empty result.
        if (!success) {
            single.onError(Exception("network request failed"))
            return
        }

        val responseAsUTF8String = download.responseAsUTF8String
        if (responseAsUTF8String == null) {
            single.onError(Exception("no response"))
            return
        }

        try {
            val response: RecommendationsResponse =
                gson.fromJson(responseAsUTF8String, RecommendationsResponse::class.java)

            // The etag outcome is computed from this download, and the new etag is read from its
            // response.
            val result = EtagDownload.Companion.result(download, success)

            single.onSuccess(
                RecommendationsResult(
                    response.results,
                    download.etag,
                    result,
                )
            )
        } catch (e: Exception) {
            // Malformed JSON or a failure while building the result is reported as an error
            // instead of being thrown to the download listener.
            single.onError(e)
        }
    }
}
