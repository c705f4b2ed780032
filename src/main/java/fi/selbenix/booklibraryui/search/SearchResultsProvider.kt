/*
 * Builds a search URL from the current SearchConfig, downloads it through the URL download queue
 * and decodes the JSON body into a list of Metadata, emitted as one Single of Result. search
 * checks the query first and only then builds the URL. performSearch downloads, decodes and
 * filters the results. updateConfig swaps the shared searchConfig and baseUri that later searches
 * read. Podcast-only searches are sent as book searches and narrowed to podcast entries once the
 * response arrives.
 */
package fi.selbenix.booklibraryui.search

import android.net.Uri

import fi.selbenix.booklibraryui.SearchConfig
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.extensions.androidUri
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.rx.URLSingleFactory
import io.reactivex.Single

import java.net.URL

import kotlinx.serialization.json.Json

class SearchResultsProvider(
    private var searchConfig: SearchConfig,
    downloadQueue: IUrlDownloadQueue,
    private val jsonSerialization: Json,
) {

    /**
     * Success carries the filtered results. InvalidQuery is returned without any network request.
     * Error wraps any failure in the download or the JSON decoding.
     */
    sealed class Result {
        data class Success(val results: List<Metadata>) : Result()
        object InvalidQuery : Result()
        data class Error(val error: Throwable) : Result()
    }

    private val urlSingleFactory = URLSingleFactory.make(downloadQueue)
    private var baseUri: Uri

    init {
        // Kotlin requires the non-null baseUri to be assigned directly in init, because a call to
        // updateConfig does not count as initialising the property.
        this.baseUri = searchConfig.url.androidUri()

        updateConfig(searchConfig)
    }

    fun updateConfig(searchConfig: SearchConfig) {
        this.searchConfig = searchConfig
        this.baseUri = searchConfig.url.androidUri()
    }


    fun search(
        query: String,
        kindFilter: List<MediaKind>,
        categoryName: String?
    ): Single<Result> {
        // With minimumQueryLength 3, "ab" and "   " both give InvalidQuery, while "abc" goes on to
        // a request.
        return if (query.isNotBlank() && query.length >= searchConfig.minimumQueryLength) {
            val shouldUseBooksForPodcasts: Boolean

            // A search for podcasts only is sent as a BOOK search, and the podcast results are
            // picked out afterwards.
            val effectiveMediaKinds = if (isPodcastSearch(kindFilter) && !searchConfig.filterPodcastAudiobooks) {
                shouldUseBooksForPodcasts = true
                listOf(MediaKind.BOOK)
            } else {
                shouldUseBooksForPodcasts = false
                kindFilter
            }

            performSearch(
                url = url(query, effectiveMediaKinds, categoryName),
                shouldUseBooksForPodcasts = shouldUseBooksForPodcasts
            )
        } else {
            Single.just(Result.InvalidQuery)
        }
    }

    private fun performSearch(url: URL, shouldUseBooksForPodcasts: Boolean): Single<Result> {
        // Both branches of this Single end in a Result, so subscribers never see onError from it;
        // failures arrive as Result.Error.
        return urlSingleFactory.makeMemorySingle(URLDownloadRequest(url))
            .map<Result> { response ->
                val jsonString = String(response.bytes)
                // If decoding throws inside map, onErrorReturn below turns the exception into
                // Result.Error.
                val searchResponse = jsonSerialization.decodeFromString(
                    SearchResultsResponse.serializer(),
                    jsonString
                )

                var results: List<Metadata> = searchResponse.results
                // searchConfig is read when the response arrives, so an updateConfig call made
                // during the request decides this filtering.
                if (searchConfig.filterPodcastAudiobooks) {
                    results = results.filterNot { media -> media is BookMetadata && media.isPodcast }
                } else if (shouldUseBooksForPodcasts) {
                    results = results.filter { it.isPodcast }
                }

                Result.Success(
                    results = results,
                )
            }
            .onErrorReturn { error ->
                Result.Error(error)
            }
    }

    private fun url(
        query: String,
        kindFilter: List<MediaKind>,
        categoryName: String?
    ): URL {
        val uriBuilder = this.baseUri.buildUpon()

        // Default parameters are appended before the search term and the filter.
        for ((param, value) in this.searchConfig.defaultParameters) {
            uriBuilder.appendQueryParameter(param, value)
        }
        uriBuilder.appendQueryParameter(this.searchConfig.searchTermParameter, query)

        // Kinds are always sent as a bracketed list, even when there is only one.
        val filterQuery = mutableListOf(
            "kind:[${kindFilter.joinToString(",") { it.stringValue() }}]"
        )
        if (categoryName != null) {
            filterQuery.add("categories:$categoryName")
        }
        // Kinds X and Y with category "c" give the filter value "kind:[x,y]&&categories:c", where
        // x and y are their stringValue().
        uriBuilder.appendQueryParameter(
            this.searchConfig.filterParameter,
            filterQuery.joinToString("&&")
        )

        return URL(uriBuilder.build().toString())
    }

    /**
     * Returns true only when there are kinds and every kind is PODCAST.
     */
    private fun isPodcastSearch(kindFilter: List<MediaKind>): Boolean {
        // An empty kind list counts as not a podcast search, so it is sent unchanged.
        if (kindFilter.isEmpty()) return false
        for (kind in kindFilter) {
            when (kind) {
                MediaKind.PODCAST -> Unit
                else -> return false
            }
        }
        return true
    }
}
