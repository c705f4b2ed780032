/*
 * Posts a user's rating for one book as a JSON body to a URL made from a prefix plus the book's
 * guid. The request runs through `TokenProviderDownload` under the user-ratings-post trigger, and
 * the response is reduced to `Unit`. `setPrefixUrl` must be called before `sendRating`.
 */
package fi.selbenix.booklibraryui.ratings

import android.net.Uri
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.common.Guid
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownload
import io.reactivex.Single
import java.net.URL
import org.json.JSONObject

class RatingUpload(
    private val downloadFactory: UrlDownloadFactory,
    downloadQueue: IUrlDownloadQueue,
    tokenProvider: TokenProvider
) {
    private val tokenProviderDownload = TokenProviderDownload(tokenProvider, downloadQueue)

    private var prefixUrl: URL? = null

    fun setPrefixUrl(prefixUrl: URL) {
        this.prefixUrl = prefixUrl
    }

    /**
     * For a prefix path ending in /ratings and a given guid, the POST goes to /ratings/{guid} with
     * the body {"rating":4} when rating is 4.
     */
    fun sendRating(guid: Guid, rating: Int): Single<Unit> =
        tokenProviderDownload.perform({
            val url = Uri.parse(prefixUrl.toString())
                .buildUpon()
                .appendPath(guid.toString())
                .build()

            downloadFactory.downloadToMemory(URL(url.toString())).apply {
                requestMethod = URLDownload.RequestMethod.POST
                contentType = "application/json"
                bytesToUpload = JSONObject()
                    .put("rating", rating)
                    .toString()
                    .toByteArray(Charsets.UTF_8)
            }
        }, TokenProvider.TokenRequestTrigger.USER_RATINGS_POST).map {}
}
