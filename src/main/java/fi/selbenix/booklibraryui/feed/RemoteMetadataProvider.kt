/*
 * Serves book metadata for guid lists: with LOCAL it answers what it can from an in-memory LRU
 * cache and fetches the rest from the wrapped BookMetadataProvider. metadata() shares in-flight
 * LOCAL requests through requests, and metadataResult() caches fetched items, reports guids the
 * provider lacked on unavailableGuids and builds the final list.
 */
package fi.selbenix.booklibraryui.feed

import android.util.LruCache
import fi.selbenix.booklibraryui.library.metadataWithOtherFormats
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.MultiMetadataResult
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

internal class RemoteMetadataProvider(private val metadataProvider: BookMetadataProvider) : MetadataProvider {

    /* key = requested book guids */
    private val requests: MutableMap<List<Guid>, Single<List<Metadata>>> = mutableMapOf()

    //Metadata objects. Not url info, not the actual entitlement url.
    private val memoryCache = LruCache<Guid, Metadata?>(1000)

    private val unavailableGuidsSubject = PublishSubject.create<Collection<Guid>>()
    override val unavailableGuids: Observable<Collection<Guid>> = unavailableGuidsSubject

    override fun metadata(guids: List<Guid>, sourcePreference: SourcePreference): Single<List<Metadata>> {
        if (guids.isEmpty()) {
            return Single.just(listOf())
        }
        val request = requests[guids]
        // NETWORK never reuses an in-flight request, but its Single still replaces the stored
        // entry below.
        if (request != null && sourcePreference == SourcePreference.LOCAL) {
            return request
        }

        val diskCachedItems =
            if (sourcePreference == SourcePreference.LOCAL) {
                metadataWithOtherFormats(guids) { memoryCache.get(it) }.associateBy { it.guid }
            } else {
                emptyMap()
            }

        // Example: guids [a, b, c] with a in memoryCache leaves [b, c] to fetch under LOCAL; under
        // NETWORK all three are fetched.
        val notFoundInCache = guids.minus(diskCachedItems.keys)
        Log.debug { "cached metadata: ${diskCachedItems.keys.size}, remaining to fetch: ${notFoundInCache.size}" }

        return metadataProvider.metadata(notFoundInCache, sourcePreference)
            .map { metadataResult(diskCachedItems, guids, it) }
            .cache()
            .doFinally { requests.remove(guids) }
            .also { requests[guids] = it }
    }

    private fun metadataResult(diskCachedItems: Map<Guid, Metadata>, guids: List<Guid>, result: MultiMetadataResult): List<Metadata> {
        result.items.values.forEach {
            memoryCache.put(it.guid, it)
        }

        val finalItems = diskCachedItems + result.items

        // Errors the Single only when neither the cache nor the provider yielded items and no guid
        // was reported missing.
        if (finalItems.isEmpty() && result.notFound.isEmpty()) {
            throw Exception("No metadata available anywhere for requested ids")
        }

        if (result.notFound.isNotEmpty()) {
            unavailableGuidsSubject.onNext(result.notFound)
        }

        return metadataWithOtherFormats(guids, finalItems::get)
    }
}
