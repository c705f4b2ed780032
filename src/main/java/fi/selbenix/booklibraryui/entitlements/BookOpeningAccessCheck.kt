/*
 * Decides whether a title may be opened by probing an access endpoint with the user's bearer
 * token, returning a Single<BookOpeningPolicy>. checkAccess short-circuits in a fixed order: free
 * titles are allowed, a missing token is denied, being offline is denied as NETWORK_ERROR, and a
 * missing appconfig or access prefix is allowed. Only then does performDownload queue a
 * single-attempt in-memory request and map its status code to a policy. The download's outcomes
 * all arrive as onSuccess with ALLOW or a denial, never as an error.
 */
package fi.selbenix.booklibraryui.entitlements

import android.net.Uri
import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.booklibraryui.BookOpeningPolicy.DenialReason
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.urldownload.URLDownload
import io.reactivex.Single
import java.net.URL

class BookOpeningAccessCheck(
    private val downloadFactory: UrlDownloadFactory,
    private val downloadQueue: IUrlDownloadQueue,
    private val networkStateProvider: NetworkStateProvider,
    private val appconfigStore: AppconfigStore<BooksConfig>,
) {
    /**
     * The free-title check comes before the token check so free titles open even without a token.
     */
    fun checkAccess(metadata: Metadata, token: String?): Single<BookOpeningPolicy> {
        if (metadata.isFreelyAvailable) {
            return Single.just(BookOpeningPolicy.ALLOW)
        }

        if (token == null) {
            Log.debug { "No bearer token given, denying." }
            return Single.just(BookOpeningPolicy.deny(DenialReason.NO_TOKEN))
        }

        if (!networkStateProvider.isInternetConnectionAvailable) {
            Log.debug { "No internet connection available, denying with network error." }
            return Single.just(BookOpeningPolicy.deny(DenialReason.NETWORK_ERROR))
        }

        // With no appconfig the check allows opening; a missing prefix URL below does the same.
        val appconfig = appconfigStore.appconfig
        if (appconfig == null) {
            Log.debug { "No appconfig, allowing book to be opened." }
            return Single.just(BookOpeningPolicy.ALLOW)
        }

        // Albums and playlists share the album access prefix, and podcasts get none, so past the
        // earlier checks they are always allowed.
        val prefixUrl = when (metadata.kind) {
            MediaKind.BOOK -> appconfig.bookAccessPrefixUrl
            MediaKind.ALBUM, MediaKind.PLAYLIST -> appconfig.albumAccessPrefixUrl
            MediaKind.PODCAST -> null
        }

        if (prefixUrl == null) {
            Log.debug { "No book access URL configured, allowing book to be opened." }
            return Single.just(BookOpeningPolicy.ALLOW)
        }

        // Only the guid is appended, with no ".json" suffix as in the download-info path.
        val downloadUrl = Uri.parse(prefixUrl.toString()).buildUpon()
            .appendPath(metadata.guid.toString())
            .build()

        return performDownload(URL(downloadUrl.toString()), token)
    }

    /**
     * Single.create runs the lambda on each subscription, so every subscriber triggers its own
     * download.
     */
    private fun performDownload(url: URL, token: String?): Single<BookOpeningPolicy> {
        return Single.create { emitter ->
            val urlDownload = downloadFactory.downloadToMemory(url)
            // Zero retries with both timeouts at 5000 keep a single probe from stalling the
            // decision.
            urlDownload.maxRetryCount = 0

            token?.let { urlDownload.setBearerToken(it) }
            urlDownload.connectTimeout = CONNECTION_TIMEOUT
            urlDownload.readTimeout = READ_TIMEOUT

            urlDownload.setListener(object : URLDownload.Listener() {
                override fun onCompletion(
                    download: URLDownload,
                    success: Boolean,
                    throwable: Exception?,
                ) {
                    // A transport failure becomes a NETWORK_ERROR denial rather than a Single
                    // error.
                    if (!success) {
                        Log.debug { "Network error, denying access to book." }
                        emitter.onSuccess(BookOpeningPolicy.deny(DenialReason.NETWORK_ERROR))
                    } else {
                        // Mapping: 401 gives NO_ACCESS, 403 gives NO_ENTITLEMENTS and any other
                        // 4xx such as 404 gives NO_ACCESS. Everything else is ALLOW, e.g. 500 /
                        // 100 = 5, not 4.
                        if (download.httpStatusCode == HTTP_STATUS_UNAUTHORIZED) {
                            Log.debug { "No access to book, HTTP status ${download.httpStatusCode}" }
                            emitter.onSuccess(BookOpeningPolicy.deny(DenialReason.NO_ACCESS))
                        } else if (download.httpStatusCode == HTTP_STATUS_FORBIDDEN) {
                            Log.debug { "No access to book, HTTP status ${download.httpStatusCode}" }
                            emitter.onSuccess(BookOpeningPolicy.deny(DenialReason.NO_ENTITLEMENTS))
                        } else if (download.httpStatusCode / 100 == 4) {
                            Log.debug { "No access to book, HTTP status ${download.httpStatusCode}" }
                            emitter.onSuccess(BookOpeningPolicy.deny(DenialReason.NO_ACCESS))
                        } else {
                            Log.debug { "Allowing access to book, HTTP status ${download.httpStatusCode}" }
                            emitter.onSuccess(BookOpeningPolicy.ALLOW)
                        }
                    }
                }
            })
            downloadQueue.queueDownload(urlDownload)
        }
    }

    companion object {
        private const val CONNECTION_TIMEOUT = 5000
        private const val READ_TIMEOUT = 5000
        private const val HTTP_STATUS_UNAUTHORIZED = 401
        private const val HTTP_STATUS_FORBIDDEN = 403
    }
}
