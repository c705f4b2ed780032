/*
 * Fetches metadata for a collection of Guids in a single POST request and saves each returned item
 * to its own file. download() sends the Guids as JSON, and a status outside 200–299 fails the
 * Single. It then moves to the io scheduler to parse the "data" object, decode and save the four
 * item lists, and gather the "not_found" Guids. The result is delivered on UiScheduler.
 */
package fi.selbenix.booklibraryui.metadata

import android.net.Uri
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Downloads the metadata of multiple Guids at once. Every received item is
 * stored to disk, and the result also holds the Guids the server did not find.
 */
class BookMultiMetadataDownload(
    private val urlSingleFactory: URLSingleFactory,
    prefixUrl: URL,
    private val guids: Collection<Guid>,
    private val jsonSerialization: Json,
    private val metadataFileProvider: (Guid) -> File,
) {
    /**
     * The endpoint is the prefix with one "metadata" path segment appended by Uri.Builder, so a
     * prefix ending in "/api" becomes ".../api/metadata".
     */
    val url = URL(
        Uri.parse(prefixUrl.toString())
            .buildUpon()
            .appendPath("metadata")
            .build().toString(),
    )

    /**
     * The Single fails on a non-2xx status, on a missing "data", list or "not_found" key (org.json
     * throws JSONException), on a decode error, or when saving a file fails.
     */
    fun download(): Single<MultiMetadataDownloadResult> {
        return urlSingleFactory.makeMemorySingle(
            URLDownloadRequest(
                url = url,
                method = URLDownload.RequestMethod.POST,
                timeoutInMilliseconds = TimeUnit.MINUTES.toMillis(1),
                contentType = ContentType.JSON,
                bytesToUpload = jsonSerialization.encodeToString(
                    MultiMetadataDownloadRequest(guids),
                ).toByteArray(),
            ),
        )
            .map { result ->
                if (result.statusCode in 200 until 300) {
                    // String(ByteArray) decodes with the platform default charset, which is UTF-8
                    // on Android.
                    String(result.bytes)
                } else {
                    // Throwing inside map turns the Single into an error, so the parsing and
                    // saving steps below never run.
                    throw Exception("invalid status code: " + result.statusCode)
                }
            }
            .observeOn(Schedulers.io())
            .map { jsonString ->
                val jsonObject = JSONObject(jsonString).getJSONObject("data")

                // Process and Store the various types
                val books = processAndSaveJsonMetadataList<BookMetadata>(jsonObject.getJSONArray("books"))
                // Albums and playlists are decoded with the same BookMetadata type as books.
                val albums = processAndSaveJsonMetadataList<BookMetadata>(jsonObject.getJSONArray("albums"))
                val playlists = processAndSaveJsonMetadataList<BookMetadata>(jsonObject.getJSONArray("playlists"))
                val podcastEpisodes = processAndSaveJsonMetadataList<PodcastEpisode>(jsonObject.getJSONArray("podcast_episodes"))

                // associateBy keeps the last item for a repeated guid, so with this order a
                // podcast episode replaces a book that has the same guid.
                val combinedItems = books + albums + playlists + podcastEpisodes
                val mapOfItems = combinedItems.associateBy { it.guid }
                // Only the "not_found" strings that Guid.newGuid accepts are kept, and unparsable
                // ones are dropped.
                val editionRequests = guids(jsonObject.getJSONArray("not_found"))

                MultiMetadataDownloadResult(mapOfItems, editionRequests)
            }
            .observeOn(UiScheduler.scheduler)
    }

    /**
     * reified lets serializer() resolve T's serializer at runtime. Each element is decoded from
     * its own JSON string, and the list keeps the same order as the array.
     */
    private inline fun <reified T : Metadata> processAndSaveJsonMetadataList(jsonMetadataList: JSONArray): Collection<T> {
        val metadataList = mutableListOf<T>()
        for (i in 0 until jsonMetadataList.length()) {
            val itemJsonString = jsonMetadataList.getJSONObject(i).toString()

            val metadata = jsonSerialization.decodeFromString<T>(
                jsonSerialization.serializersModule.serializer(),
                itemJsonString,
            )

            // Store this item to disk just like its retrieved from the server
            metadataList.add(metadata)
            // The file receives the text produced by JSONObject.toString rather than the raw
            // response bytes. An exception here aborts the whole download after earlier items have
            // already been written.
            Helpers.saveStringToDisk(metadataFileProvider(metadata.guid), itemJsonString)
        }
        return metadataList
    }

    private fun guids(jsonGuidList: JSONArray): Collection<Guid> {
        val guids = mutableListOf<Guid>()
        for (i in 0 until jsonGuidList.length()) {
            val itemGuidString = jsonGuidList.getString(i)
            // A string for which Guid.newGuid returns null is skipped, so the result can be
            // shorter than the array.
            Guid.newGuid(itemGuidString)?.let {
                guids.add(it)
            }
        }
        return guids
    }
}
