/*
 * Keeps ratings summaries and the user's own ratings in memory, backed by two feed files that
 * RatingsDownload writes and loadCachedSummaries parses. Construction starts a background parse of
 * whatever files are already on disk. refresh waits for that first parse, then fetches a token,
 * downloads, reparses the files on success, and completes its Single with the download result.
 * Parsing runs on backgroundExecutor, and the parsed values are assigned on mainExecutor.
 * postRating uploads ratings, patches the in-memory map and then refreshes again.
 */
package fi.selbenix.booklibraryui.ratings

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import fi.selbenix.booklibraryui.FileProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload.Result
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

import java.io.File
import java.net.URL
import java.util.concurrent.Executor

class RatingsProvider(
    context: Context,
    downloadFactory: UrlDownloadFactory,
    downloadQueue: IUrlDownloadQueue,
    preferences: SharedPreferences,
    private val tokenProvider: TokenProvider,
    private val gson: Gson,
    private val backgroundExecutor: Executor,
    private val mainExecutor: Executor,
    private val bookLibrary: BookLibrary
) {
    private val ratingsFeedFile = FileProvider.ratingsFeedFile(context, context.filesDir)
    private val userRatingsFeedFile = FileProvider.userRatingsFeedFile(context, context.filesDir)
    private val ratingsDownload = RatingsDownload(ratingsFeedFile, userRatingsFeedFile, downloadFactory, downloadQueue, preferences)
    private val ratingUpload = RatingUpload(downloadFactory, downloadQueue, tokenProvider)
    /**
     * Set once the first cached-file parse finishes, so the "already in memory" flags that refresh
     * passes to the download reflect the cache.
     */
    private val cachedRatingsLoaded = ProviderSingleWrapper<Boolean>()
    /**
     * A new token is created for each download. clearUserRatings sets it to true while a download
     * is in flight, so the parse that follows discards user ratings instead of restoring them.
     */
    private var cancelToken: ProviderSingleWrapper<Boolean>? = null

    private var ratingsSummaries: RatingsSummariesResponse? = null
    private var userRatings: Map<Guid, Int>? = null

    init {
        loadCachedSummaries()
    }

    /**
     * Returns a Rating if either source has an entry. For example, a book with a summary but no
     * user rating gives Rating(summary, null), and a book with neither gives null.
     */
    fun rating(guid: Guid): Rating? {
        val ratingsSummary = ratingsSummaries?.summaries?.get(guid)
        val userRating = userRatings?.get(guid)
        return if (ratingsSummary != null || userRating != null) Rating(ratingsSummary, userRating) else null
    }

    /**
     * Downloads and uploads share the same prefix, so both must be updated together.
     */
    fun setPrefixUrl(prefixUrl: URL) {
        ratingsDownload.setPrefixUrl(prefixUrl)
        ratingUpload.setPrefixUrl(prefixUrl)
    }

    /**
     * The returned subject completes only after the first cache parse and the download. On SUCCESS
     * it also waits for the files to be reparsed.
     */
    fun refresh(): Single<Result> {
        val subject = SingleSubject.create<Result>()
        cachedRatingsLoaded.get {
            downloadRatingsSummaries(subject)
        }
        return subject
    }

    /**
     * Flags any in-flight download as cancelled and drops the map at once. The file is deleted off
     * the calling thread.
     */
    fun clearUserRatings() {
        cancelToken?.set(true)
        userRatings = null
        backgroundExecutor.execute {
            userRatingsFeedFile.delete()
        }
    }

    /**
     * Runs one upload per guid and joins them with Single.zip. The in-memory update and the
     * refresh run only after every upload succeeds, and an error from any upload fails the result.
     */
    fun postRating(guids: Collection<Guid>, rating: Int): Single<Unit> {
        return Single.zip(guids.map { ratingUpload.sendRating(it, rating) }) {
            guids.forEach { updateInMemoryRating(it, rating) }
            refreshRatingsWithLibraryUpdate()
        }
    }

    /**
     * If userRatings is still null, it stays null, and the new rating appears only after the
     * refresh reloads the feed. Listeners are notified either way.
     */
    private fun updateInMemoryRating(guid: Guid, rating: Int) {
        userRatings = userRatings?.toMutableMap()
            ?.also { it[guid] = rating }
        bookLibrary.notifyListenersOnLibraryUpdated()
    }

    /**
     * Listeners get this second notification only when the refresh succeeds.
     */
    private fun refreshRatingsWithLibraryUpdate() {
        refresh().subscribeBy {
            if (it == Result.SUCCESS) {
                bookLibrary.notifyListenersOnLibraryUpdated()
            }
        }
    }

    /**
     * Replaces any previous cancel token. The two flags tell RatingsDownload whether each data set
     * is already held in memory. A non-SUCCESS result completes the subject at once, without
     * rereading the files.
     */
    private fun downloadRatingsSummaries(subject: SingleSubject<Result>) {
        cancelToken = ProviderSingleWrapper<Boolean>()
        tokenProvider.token(
            reason = TokenProvider.RequestReason.NoToken(),
            trigger = TokenProvider.TokenRequestTrigger.USER_RATINGS_GET,
            completion = { token ->
                ratingsDownload.download(
                    ratingsSummaries != null, userRatings != null, token
                ) { result ->
                    if (result == Result.SUCCESS) {
                        loadCachedSummaries(subject, result)
                    } else {
                        subject.onSuccess(result)
                    }
                }
            }
        )
    }

    /**
     * The default nulls are used by the call from init, which only marks the cache as loaded and
     * completes no subject.
     */
    private fun loadCachedSummaries(
        subject: SingleSubject<Result>? = null,
        downloadResult: Result? = null
    ) {
        backgroundExecutor.execute {
            val ratingsJsonString = Helpers.loadStringFromDisk(ratingsFeedFile)
            // A malformed or unreadable file gives null here, which leaves the previous in-memory
            // value in place rather than clearing it.
            val ratingsSummaries = try {
                gson.fromJson(ratingsJsonString, RatingsSummariesResponse::class.java)
            } catch (e: Exception) {
                null
            }

            val userRatingsJsonString = Helpers.loadStringFromDisk(userRatingsFeedFile)
            val userRatings = try {
                gson.fromJson(userRatingsJsonString, UserRatingsResponse::class.java)
            } catch (e: Exception) {
                null
            }
            mainExecutor.execute {
                if (ratingsSummaries != null) {
                    this.ratingsSummaries = ratingsSummaries
                }
                // The token is read and cleared together so that a cancellation affects only this
                // one parse. If it holds true, clearUserRatings discards the user ratings and
                // deletes the file instead of applying the parsed values.
                val cancelToken = this.cancelToken
                this.cancelToken = null
                if (cancelToken?.get() == true) {
                    clearUserRatings()
                } else if (userRatings != null) {
                    this.userRatings = userRatings.ratings
                }
                // Releases any refresh calls that were queued waiting for the first parse.
                if (!cachedRatingsLoaded.isSet) {
                    cachedRatingsLoaded.set(true)
                }
                // Only parses triggered by a download have a result to report, so only they
                // complete a subject.
                if (downloadResult != null) {
                    subject?.onSuccess(downloadResult)
                }
            }
        }
    }
}
