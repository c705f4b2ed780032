/*
 * Resolves playable URLs by downloading each given URL into memory, with a bearer token when one
 * is given, and reading a JSON body whose "url" field is the address to play. playbackUrls starts
 * one download per input URL and zips them, so the result list keeps the input order and one
 * failure fails the whole Single. playbackUrl wraps this for a single URL. responseToUrl turns
 * each response into either the parsed URL or an AudiobooksError.
 */
package fi.selbenix.booklibraryui.audiobooks

import com.google.gson.Gson
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.URLDownloadMemoryResponse
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.rx.URLSingleFactory
import io.reactivex.Single
import java.net.URL

class PlaybackUrlFetch(
    downloadQueue: IUrlDownloadQueue,
) {
    private val urlSingleFactory = URLSingleFactory.make(downloadQueue)
    private val gson: Gson = GsonProvider.defaultGson

    fun playbackUrl(url: URL, token: String?): Single<URL> {
        // The list passed in holds exactly one URL, so index 0 is always present when the Single
        // succeeds.
        return playbackUrls(listOf(url), token, true).map { urls -> urls[0] }
    }

    fun playbackUrls(urls: List<URL>, token: String?, prioritized: Boolean = false): Single<List<URL>> {
        val singles = urls.map { url ->
            val authHeaders = token?.let { mapOf("Authorization" to "Bearer $it") }
            urlSingleFactory.makeMemorySingle(
                URLDownloadRequest(
                    url = url,
                    headers = authHeaders,
                ),
            ).flatMap { response ->
                responseToUrl(url, response)
            }
        }
        // Zip's combiner receives untyped results in source order, hence the cast back to URL.
        return Single.zip(singles) { results ->
            results.map { it as URL }
        }
    }

    private fun responseToUrl(url: URL, response: URLDownloadMemoryResponse): Single<URL> {
        val code = response.statusCode
        // Codes 300–399 are parsed as a body too, not treated as errors; for example 404 or 500
        // fall to the else branch.
        if (code in 200..399) {
            return try {
                val bodyText = String(response.bytes)
                val urlResponse = gson.fromJson(bodyText, PlaybackUrlResponse::class.java)
                // Gson can return null instead of throwing, for example on an empty body, so null
                // is reported as a bad response as well.
                if (urlResponse != null) {
                    Single.just(urlResponse.url)
                } else Single.error(AudiobooksError.BadResponse(url, bodyText, response.statusCode))
            } catch (ex: Exception) {
                Single.error(AudiobooksError.BadResponse(url, String(response.bytes), response.statusCode, ex))
            }
        } else {
            return Single.error(AudiobooksError.BadHttpStatus(url, response.statusCode))
        }
    }
}
