/*
 * Downloads two ratings feeds into files, the summaries feed and the current user's feed, as
 * conditional requests through `EtagDownload`, and keeps each feed's ETag in `SharedPreferences`.
 * `setPrefixUrl` must run before `download`, because it creates the download objects, and
 * `download` starts nothing while they are null. The two downloads run independently, and each
 * completion callback passes both results to `checkResults`. `checkResults` calls `completion`
 * once, after both results are known, with a single combined result.
 */
package fi.selbenix.booklibraryui.ratings

import android.content.SharedPreferences
import android.net.Uri
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.urldownload.URLDownload
import java.io.File
import java.net.URL

class RatingsDownload(
    private val ratingsFeedFile: File,
    private val userRatingsFeedFile: File,
    private val downloadFactory: UrlDownloadFactory,
    private val downloadQueue: IUrlDownloadQueue,
    private val preferences: SharedPreferences
) {
    private var ratingsDownload: EtagDownload? = null
    /**
     * The raw user-feed download is kept so that `download` can set a new bearer token on it
     * before each run.
     */
    private var userRatingsDownload: URLDownload? = null
    private var userRatingsEtagDownload: EtagDownload? = null

    /**
     * A prefix path ending in /ratings gives /ratings/summaries and /ratings/by-user; calling this
     * again replaces both download objects.
     */
    fun setPrefixUrl(prefixUrl: URL) {
        Uri.parse(prefixUrl.toString())
            .buildUpon()
            .appendPath("summaries")
            .build()
            .let { URL(it.toString()) }
            .also {
                ratingsDownload = EtagDownload(
                    downloadFactory.downloadToFile(it, ratingsFeedFile), downloadQueue
                )
            }
        Uri.parse(prefixUrl.toString())
            .buildUpon()
            .appendPath("by-user")
            .build()
            .let { URL(it.toString()) }
            .also {
                val download = downloadFactory.downloadToFile(it, userRatingsFeedFile)
                userRatingsDownload = download
                userRatingsEtagDownload = EtagDownload(download, downloadQueue)
            }
    }

    fun download(
        useRatingsEtag: Boolean,
        useUserRatingsEtag: Boolean,
        token: String?,
        completion: (result: EtagDownload.Result) -> Unit
    ) {
        // Null means still pending, and `checkResults` waits until neither local is null.
        var ratingsResult: EtagDownload.Result? = null
        // Without a token the user ratings feed is not downloaded and counts as failed
        var userRatingsResult: EtagDownload.Result? = if (token == null) {
            EtagDownload.Result.FAILED
        } else {
            null
        }

        ratingsDownload?.download(object : EtagDownload.Delegate {
            override fun getEtag(): String? {
                // When the flag is false, no stored ETag is offered, but a new ETag the download
                // reports is still saved through `setEtag`.
                return if (useRatingsEtag) {
                    preferences.getString(KEY_RATINGS_FEED_ETAG, null)
                } else {
                    null
                }
            }

            override fun setEtag(etag: String?) {
                // A null ETag is stored as null, which removes the key's value.
                preferences.edit().putString(KEY_RATINGS_FEED_ETAG, etag).apply()
            }

            override fun onDownloadCompleted(download: URLDownload, result: EtagDownload.Result) {
                ratingsResult = result
                // The lambda captures the local variable and reads its value at callback time.
                // Without a token it is already FAILED, so this callback alone triggers
                // completion.
                checkResults(result, userRatingsResult, completion)
            }
        })

        // The token is set before the user feed download starts, so each request carries the
        // current token.
        if (token != null) {
            userRatingsDownload?.setBearerToken(token)
            userRatingsEtagDownload?.download(object : EtagDownload.Delegate {
                override fun getEtag(): String? {
                    return if (useUserRatingsEtag) {
                        preferences.getString(KEY_USER_RATINGS_FEED_ETAG, null)
                    } else {
                        null
                    }
                }

                override fun setEtag(etag: String?) {
                    preferences.edit().putString(KEY_USER_RATINGS_FEED_ETAG, etag).apply()
                }

                override fun onDownloadCompleted(
                    download: URLDownload,
                    result: EtagDownload.Result
                ) {
                    userRatingsResult = result
                    checkResults(ratingsResult, userRatingsResult, completion)
                }
            })
        }
    }

    /**
     * Any SUCCESS wins, then any NOT_MODIFIED, otherwise FAILED. For example, summaries
     * NOT_MODIFIED and the user feed FAILED (no token) give NOT_MODIFIED, and SUCCESS with FAILED
     * gives SUCCESS.
     */
    internal fun checkResults(
        ratingsResult: EtagDownload.Result?,
        userRatingsResult: EtagDownload.Result?,
        completion: (result: EtagDownload.Result) -> Unit
    ) {
        if (ratingsResult == null || userRatingsResult == null) {
            return
        }

        completion(
            if (ratingsResult == EtagDownload.Result.SUCCESS ||
                userRatingsResult == EtagDownload.Result.SUCCESS
            ) {
                EtagDownload.Result.SUCCESS
            } else if (ratingsResult == EtagDownload.Result.NOT_MODIFIED ||
                userRatingsResult == EtagDownload.Result.NOT_MODIFIED
            ) {
                EtagDownload.Result.NOT_MODIFIED
            } else {
                EtagDownload.Result.FAILED
            }
        )
    }

    companion object {
        /**
         * Preference keys under which each feed's last ETag is stored; changing them leaves any
         * previously saved ETags unread.
         */
        const val KEY_RATINGS_FEED_ETAG = "booklibraryuiratingsfeedetag"
        const val KEY_USER_RATINGS_FEED_ETAG = "booklibraryuiuserratingsfeedetag"
    }
}
