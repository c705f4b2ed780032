/*
 * Fetches a per-title download-info JSON document for books, albums and playlists, and builds
 * podcast download info locally from metadata. downloadInfoForGuid gets a bearer token unless the
 * title is freely available, picks a prefix URL by media kind, appends "<guid>.json" and queues an
 * in-memory download. The download's callback parses the response and reports to a Listener. A 4xx
 * status other than 404 triggers one token refresh through checkAccess and a single retry with
 * hasCheckedForAccess set, and a second such status is reported as a FailureReason. Prefix URLs,
 * download factory, queue and token provider are all read once in init from the
 * DownloadRequirements.
 */
package fi.selbenix.booklibraryui.download

import android.net.Uri
import com.google.gson.Gson
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.feed.BookDownloadInfoResponse
import fi.selbenix.booklibraryui.feed.DownloadInfo
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.feed.PodcastSeriesMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.extensions.token
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.shared.TokenProvider.RequestReason
import fi.selbenix.common.urldownload.URLDownload
import io.reactivex.Single
import java.net.URL
import java.util.UUID

class BookDownloadInfoDownload(downloadRequirements: BookDownload.DownloadRequirements) {
    /**
     * Parses the successful response body into BookDownloadInfoResponse in performDownload.
     */
    internal val gson: Gson = GsonProvider.defaultGson
    /**
     * Any of the three prefix URLs may be null, in which case downloadInfoForGuid fails that media
     * kind with MissingMetadata without making a request.
     */
    private val bookPrefixUrl: URL?
    private val albumPrefixUrl: URL?
    private val playlistPrefixUrl: URL?
    private val downloadFactory: UrlDownloadFactory
    private val downloadQueue: IUrlDownloadQueue
    private val tokenProvider: TokenProvider

    /**
     * Freely available titles skip the token request and download with a null token; otherwise the
     * private overload, and so the listener, is only reached from inside the token callback.
     */
    fun downloadInfoForGuid(
        guid: Guid,
        kind: MediaKind,
        isFreelyAvailable: Boolean,
        listener: Listener
    ) {
        if (isFreelyAvailable) {
            downloadInfoForGuid(guid, kind, null, listener)
        } else {
            tokenProvider.token(
                TokenProvider.RequestReason.NoToken(guid.uuid),
                TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD
            ) { token ->
                this.downloadInfoForGuid(
                    guid,
                    kind,
                    token,
                    listener
                )
            }
        }
    }

    /**
     * Podcasts need no download-info request: DownloadInfo is built from the metadata itself. The
     * Single emits an error when the metadata is neither PodcastEpisode nor PodcastSeriesMetadata,
     * or when the factory returns null.
     */
    fun downloadInfoForPodcast(metadata: Metadata): Single<Pair<DownloadInfo, String?>> {
        val downloadInfo = when (metadata) {
            is PodcastEpisode -> DownloadInfo.fromPodcastEpisode(metadata)
            is PodcastSeriesMetadata -> DownloadInfo.fromPodcastSeries(metadata)
            else -> null
        } ?: return Single.error<Pair<DownloadInfo, String?>>(
            Exception("Could not create download info from podcast episode")
        )
        // Protected podcasts request the token with the PROTECTED_AUDIO trigger rather than
        // BOOK_DOWNLOAD; the pair's second element is the token's value, or null for free
        // podcasts.
        return if (!metadata.isFreelyAvailable) {
            tokenProvider
                .token(
                    TokenProvider.RequestReason.NoToken(metadata.guid.uuid),
                    TokenProvider.TokenRequestTrigger.PROTECTED_AUDIO
                )
                .map { token -> Pair(downloadInfo, token.value) }
        } else {
            Single.just(Pair(downloadInfo, null))
        }
    }

    private fun downloadInfoForGuid(
        guid: Guid,
        kind: MediaKind,
        token: String?,
        listener: Listener
    ) {
        // Used as an expression, this when must cover every MediaKind, so a new kind forces a
        // branch to be added here.
        val prefixUrl = when (kind) {
            MediaKind.BOOK -> bookPrefixUrl
            MediaKind.ALBUM -> albumPrefixUrl
            MediaKind.PLAYLIST -> {
                playlistPrefixUrl
            }
            // Podcasts report Other and return without any network request, because their info
            // comes from downloadInfoForPodcast instead.
            MediaKind.PODCAST -> {
                Log.warn { "Should not get this far, no download info required for podcasts" }
                listener.onDownloadFailed(FailureReason.Other)
                return
            }
        }

        if (prefixUrl == null) {
            listener.onDownloadFailed(FailureReason.MissingMetadata("Missing prefix url for media kind: $kind"))
            return
        }

        // appendPath adds one encoded segment, so a prefix whose path ends in /info yields
        // /info/<guid>.json.
        val downloadUrl = Uri.parse(prefixUrl.toString()).buildUpon()
            .appendPath("$guid.json")
            .build()

        // The first attempt always passes hasCheckedForAccess = false, which leaves room for
        // exactly one token refresh.
        performDownload(URL(downloadUrl.toString()), token, guid.uuid, false, listener)
    }

    private fun performDownload(
        url: URL,
        token: String?,
        uuid: UUID?,
        hasCheckedForAccess: Boolean,
        listener: Listener
    ) {
        val urlDownload = downloadFactory.downloadToMemory(url)
        // A bearer header is set only when a token exists, so free titles are requested
        // anonymously.
        token?.let(urlDownload::setBearerToken)
        urlDownload.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                // A transport failure is reported as Network whatever the status code.
                if (!success) {
                    listener.onDownloadFailed(FailureReason.Network)
                    return
                }

                // 404 is checked before the 4xx range below, so it ends as NotFound and never
                // triggers a token refresh.
                if (download.httpStatusCode == 404) {
                    listener.onDownloadFailed(FailureReason.NotFound)
                    return
                }

                // Traces: 200 gives asSuccess; 403 gives NoEntitlements(uuid) and 401 gives
                // NoAccess, both counting as asFailure; 500 or 302 match neither, and those fall
                // through to Other.
                val asSuccess = download.httpStatusCode / 100 == 2
                val requestReason: RequestReason? = when (download.httpStatusCode) {
                    403 -> RequestReason.NoEntitlements(uuid)
                    in 400..499 -> RequestReason.NoAccess
                    else -> null
                }
                val asFailure = requestReason != null
                if (asSuccess) {
                    // A null or blank body is treated as missing metadata rather than passed to
                    // Gson.
                    val responseJson = download.responseAsUTF8String
                    if (responseJson.isNullOrBlank()) {
                        listener.onDownloadFailed(
                            FailureReason.MissingMetadata("Download info response JSON missing")
                        )
                        return
                    }
                    val response = gson.fromJson(responseJson, BookDownloadInfoResponse::class.java)
                    // The listener receives whichever token made the successful request, original
                    // or refreshed.
                    listener.onDownloadCompleted(response.downloadInfo, token)
                } else if (asFailure) {
                    // Ask for a fresh token once and retry before giving up
                    if (!hasCheckedForAccess) {
                        // requestReason is non-null here because asFailure is exactly
                        // requestReason != null.
                        checkAccess(url, uuid, requestReason!!, listener)
                    } else {
                        // This is the retried request, so its 4xx becomes the final failure via
                        // fromRequestReason.
                        listener.onDownloadFailed(FailureReason.fromRequestReason(requestReason!!))
                    }
                } else {
                    listener.onDownloadFailed(FailureReason.Other)
                }
            }
        })
        downloadQueue.queueDownload(urlDownload)
    }

    /**
     * On a fresh token the retry runs with hasCheckedForAccess = true, so a repeated 4xx cannot
     * start another refresh.
     */
    internal fun checkAccess(
        url: URL, uuid: UUID?,
        requestReason: RequestReason, listener: Listener
    ) {
        checkAccess(requestReason) { freshToken, failure ->
            if (freshToken != null) {
                performDownload(url, freshToken, uuid, true, listener)
            } else {
                // failure is non-null whenever freshToken is null, because the private checkAccess
                // always passes exactly one of the two.
                listener.onDownloadFailed(failure!!)
            }
        }
    }

    /**
     * Turns the token callback into a (token, failure) pair; a null token maps the same
     * requestReason to a FailureReason.
     */
    private fun checkAccess(requestReason: RequestReason, completion: (String?, FailureReason?) -> Unit) {
        tokenProvider.token(requestReason, TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD) { token ->
            if (token != null) {
                completion(token, null)
            } else {
                completion(null, FailureReason.fromRequestReason(requestReason))
            }
        }
    }

    interface Listener {
        /**
         * token is null when a freely available title was fetched anonymously.
         */
        fun onDownloadCompleted(downloadInfo: DownloadInfo, token: String?)
        fun onDownloadFailed(failureReason: FailureReason)
    }

    /**
     * Values are captured once, so a later change in the url provider's prefixes is not seen by
     * this instance.
     */
    init {
        bookPrefixUrl = downloadRequirements.urlProvider.getBookPrefixUrl()
        albumPrefixUrl = downloadRequirements.urlProvider.getAlbumPrefixUrl()
        playlistPrefixUrl = downloadRequirements.urlProvider.getPlaylistPrefixUrl()
        downloadFactory = downloadRequirements.downloadFactory
        downloadQueue = downloadRequirements.downloadQueue
        tokenProvider = downloadRequirements.tokenProvider
    }
}
