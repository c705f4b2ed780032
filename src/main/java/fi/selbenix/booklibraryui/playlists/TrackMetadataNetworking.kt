/*
 * Fetches metadata for a list of tracks with one authenticated POST to a fixed URL, sending the
 * guids as JSON and parsing a TrackMetadataResponse. The result follows the order of the requested
 * guids rather than the server's order. Guids the server did not return are left out, so the list
 * can be shorter than the request.
 */
package fi.selbenix.booklibraryui.playlists

import com.google.gson.Gson
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.common.Guid
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setAccept
import fi.selbenix.common.urldownload.setContentType
import io.reactivex.Single
import java.net.URL

class TrackMetadataNetworking(
        private val url: URL,
        private val downloadFactory: UrlDownloadFactory,
        downloadQueue: IUrlDownloadQueue,
        tokenProvider: TokenProvider,
        private val tokenProviderRequestTrigger: TokenProvider.TokenRequestTrigger,
        private val gson: Gson
) {
    private val tokenProviderDownload =
            TokenProviderDownload(tokenProvider, downloadQueue)


    fun trackMetadata(trackGuids: List<Guid>): Single<List<AudioItem>> =
            tokenProviderDownload
                    .perform({
                        downloadFactory.downloadToMemory(url)
                                .apply {
                                    requestMethod = URLDownload.RequestMethod.POST
                                    setContentType(ContentType.JSON)
                                    setAccept(ContentType.JSON)
                                    // The body is built inside the request lambda by wrapping the
                                    // guid list in TrackMetadataBody.
                                    bytesToUpload = gson.toJson(TrackMetadataBody(trackGuids)).toByteArray()
                                }
                    }, tokenProviderRequestTrigger)
                    .map {
                        val trackMetadataResponse = gson.fromJson(it.getResponseAsUTF8String(), TrackMetadataResponse::class.java)
                        // For each requested guid, the first track with that guid is taken. For
                        // example, a request for [a, b, c] with response tracks [c, a] gives [a,
                        // c]. A guid repeated in the request yields the same track twice.
                        trackGuids.mapNotNull { guid ->
                            trackMetadataResponse.tracks.firstOrNull { it.guid == guid }
                        }
                    }
}
