/*
 * Turns Related entries into a RelatedViewModel of titled book lists. process gathers composition
 * members and named book lists, then gets recommendations either from the disk cache or from the
 * network. On the network path, stored etags are sent, successful responses are written to disk
 * and the cache is then read back. createViewModel maps each member to title and guid pairs, loads
 * metadata for each pair through item, and drops empty or repeated titles. Disk work runs on
 * backgroundExecutor, fetching and view model assembly are observed on mainExecutor, and cache
 * files live under cacheDir/<guid>, named by a hash of the request body.
 */
package fi.selbenix.booklibraryui

import com.google.gson.Gson
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.feed.RecommendationsDeserializer
import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.booklibraryui.metadata.Related
import fi.selbenix.booklibraryui.metadata.RelatedBookList
import fi.selbenix.booklibraryui.recommendations.CompositionRecommendationsFetch
import fi.selbenix.booklibraryui.recommendations.Recommendations
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.unsafeCast
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.extensions.flatten
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Executor

class RelatedItemsProcessor(
    private val recommendationsFetch: CompositionRecommendationsFetch,
    private val contentProvider: AppContentProvider,
    private val cacheDir: File,
    private val mainExecutor: Executor,
    private val backgroundExecutor: Executor
) {
    /**
     * Creating the cache root is handed to backgroundExecutor, so the constructor does no file I/O
     * on the calling thread.
     */
    init {
        backgroundExecutor.execute {
            cacheDir.mkdirs()
        }
    }

    fun process(
        guids: Collection<Guid>,
        related: Collection<Related>,
        recommendationsSource: RecommendationsSource
    ): Single<RelatedViewModel> {
        // Members keep the order of related and then of each entry's members; a null members list
        // adds nothing.
        val compositionMembers = buildList {
            for (r in related) {
                addAll(r.members ?: emptyList())
            }
        }
        // With no members there is nothing to show, so no disk or network work starts.
        if (compositionMembers.isEmpty()) {
            return Single.error(Exception("cannot create view model"))
        }

        // Each entry's bookLists map is collected, then merged by the flatten extension into one
        // map keyed by list name.
        val bookLists = buildList(capacity = related.size) {
            for (r in related) {
                add(r.bookLists ?: emptyMap())
            }
        }.flatten()

        return when (recommendationsSource) {
            // One cache read per guid is zipped and the per-guid maps are merged; a failure in any
            // read fails the whole Single.
            RecommendationsSource.DISK -> {
                guids.map {
                    loadCachedRecommendations(it, compositionMembers)
                }.let { Single.zip(it) { m -> m.map { it.unsafeCast<Map<CompositionMember, List<Recommendations>>>() }.flatten() } }
                    .observeOn(Schedulers.from(mainExecutor))
                    .flatMap { recommendationsResult ->
                        createViewModel(
                            compositionMembers,
                            bookLists,
                            recommendationsResult
                        )
                    }
            }
            // Unlike the disk path, materialize turns an error into a notification, so the stream
            // still reaches createViewModel.
            RecommendationsSource.NETWORK -> {
                guids.map {
                    fetchAndSaveRecommendations(it, compositionMembers)
                }.let { Single.zip(it) { m -> m.map { it.unsafeCast<Map<CompositionMember, List<Recommendations>>>() }.flatten() } }
                    .observeOn(Schedulers.from(mainExecutor))
                    .materialize()
                    .flatMap { notification ->
                        // A failed fetch still yields a view model, just without recommendations.
                        notification.error?.let { error ->
                            Log.error(error)
                        }
                        // On error notification.value is null, so members with recommendations
                        // contribute nothing while book-list members still produce items.
                        createViewModel(
                            compositionMembers,
                            bookLists,
                            notification.value
                        )
                    }
            }
        }
    }

    /**
     * Deleting the whole per-guid directory removes both recommendation and etag files in one
     * step, without waiting for it to finish.
     */
    fun removeCachedItems(guids: Collection<Guid>) {
        backgroundExecutor.execute {
            guids.forEach { guid ->
                Helpers.deleteDirectory(bookDir(guid))
            }
        }
    }

    private fun createViewModel(
        compositionMembers: List<CompositionMember>,
        bookLists: Map<String, RelatedBookList>,
        compositionRecommendations: Map<CompositionMember, List<Recommendations>>? = null
    ): Single<RelatedViewModel> {
        // Members become title and guid pairs, each pair becomes an Item, then items without books
        // are dropped and titles deduplicated keeping the first. Filtering first means an empty
        // item never hides a later non-empty one with the same title.
        return Single.just(compositionMembers)
            .map { members ->
                buildList<Pair<String, List<Guid>>> {
                    members.forEach { member ->
                        when {
                            // Branch order matters: a non-horizontal member without
                            // recommendations yields nothing, so only HORIZONTAL members reach the
                            // book-list lookup below.
                            member.style != CompositionMember.Style.HORIZONTAL &&
                                !member.hasRecommendations -> listOf()
                            // A member with recommendations yields one pair per Recommendations
                            // entry, e.g. two entries give two items.
                            member.hasRecommendations -> when (compositionRecommendations) {
                                null -> listOf()
                                else -> compositionRecommendations[member]?.map {
                                    it.title to it.recommendations
                                } ?: listOf()
                            }
                            else -> {
                                // The list name must be set and present in bookLists; either miss
                                // yields no pair.
                                when (val listName = member.bookListName) {
                                    null -> listOf()
                                    else -> {
                                        val data = bookLists[listName]
                                        when (data) {
                                            null -> listOf()
                                            else -> listOf(data.displayName to data.books)
                                        }
                                    }
                                }
                            }
                        }.let { addAll(it) }
                    }
                }
            }
            .flatMap { items ->
                when {
                    // Zip keeps the pairs' order in the resulting items; empty input skips it and
                    // yields an empty list directly.
                    items.isNotEmpty() -> {
                        items.map {
                            item(it.first, it.second)
                        }.let { items ->
                            Single.zip(items) { m -> m.map { it.unsafeCast<RelatedViewModel.Item>() } }
                        }
                    }
                    else -> Single.just(listOf())
                }
            }
            .map { items ->
                RelatedViewModel(
                    items
                        .filter { it.books.isNotEmpty() }
                        .distinctBy { it.displayName }
                )
            }
    }

    /**
     * Wrapping in Single.just(Unit).flatMap defers the itemMetadata call until subscription.
     */
    private fun item(title: String, bookGuids: List<Guid>) = Single.just(Unit)
        .flatMap { contentProvider.itemMetadata(bookGuids) }
        .map { mergeMetadataToList(it) }
        .map { books ->
            RelatedViewModel.Item(
                displayName = title,
                books = books
            )
        }

    /**
     * Only members with recommendations are requested. The returned map is read back from disk
     * after saving, so a member whose response was not SUCCESS still gets its earlier cached data
     * if any.
     */
    private fun fetchAndSaveRecommendations(
        bookGuid: Guid,
        members: List<CompositionMember>
    ): Single<Map<CompositionMember, List<Recommendations>>> {
        val requests = members.filter { it.hasRecommendations }

        return loadEtags(bookGuid, requests)
            .observeOn(Schedulers.from(mainExecutor))
            .flatMap { etags -> recommendationsFetch.fetchRecommendations(requests, etags) }
            .observeOn(Schedulers.from(backgroundExecutor))
            .map { recommendations ->
                recommendations.forEach { (member, result) ->
                    val memberRecommendations = member.recommendations ?: return@forEach
                    // Any other result leaves the previous data and etag files untouched.
                    if (result.etagResult == EtagDownload.Result.SUCCESS) {
                        try {
                            val dataFile = recommendationsFile(bookGuid, memberRecommendations)
                            val cached = CachedRecommendations(result.recommendations)
                            val data = gson.toJson(cached)
                            Helpers.saveStringToDisk(dataFile, data)
                            val etagFile = recommendationsEtagFile(bookGuid, memberRecommendations)
                            // Without a new etag the old one is deleted, so the next fetch is not
                            // sent with an etag that no longer matches the stored data.
                            if (result.etag != null) {
                                Helpers.saveStringToDisk(etagFile, result.etag)
                            } else {
                                etagFile.delete()
                            }
                        } catch (e: Exception) {
                            // A failed write is logged and the loop moves on to the remaining
                            // members.
                            Log.warn(e)
                        }
                    }
                }
                recommendations.mapValues { it.value.recommendations }
            }.flatMap { loadCachedRecommendations(bookGuid, requests) }
    }

    /**
     * Members without recommendations, without an etag file, or with blank content are left out of
     * the map.
     */
    private fun loadEtags(
        bookGuid: Guid,
        requestMembers: List<CompositionMember>
    ): Single<Map<CompositionMember, String>> {
        return Single.just(requestMembers).observeOn(Schedulers.from(backgroundExecutor))
            .map { members ->
                members.associateWith { member ->
                    val memberRecommendations = member.recommendations ?: return@associateWith ""
                    val etagFile = recommendationsEtagFile(bookGuid, memberRecommendations)
                    Helpers.loadStringFromDisk(etagFile) ?: ""
                }.filter { it.value.isNotBlank() }
            }
    }

    private fun loadCachedRecommendations(
        bookGuid: Guid,
        members: List<CompositionMember>
    ): Single<Map<CompositionMember, List<Recommendations>>> {
        // A member is missing from the result when it has no recommendations, its file is absent
        // or unparsable, or the stored list is empty.
        return Single.just(members).observeOn(Schedulers.from(backgroundExecutor))
            .map { compositionMembers ->
                compositionMembers
                    .filter { it.hasRecommendations }
                    .associateWith { member ->
                        val memberRecommendations = member.recommendations ?: return@associateWith listOf()
                        val recommendationsFile = recommendationsFile(bookGuid, memberRecommendations)
                        val recommendationsData = Helpers.loadStringFromDisk(recommendationsFile)
                            ?: return@associateWith listOf()
                        val cached = try {
                            gson.fromJson(
                                recommendationsData,
                                CachedRecommendations::class.java
                            )
                        } catch (e: Exception) {
                            Log.warn(e)
                            return@associateWith listOf()
                        }
                        // fromJson can return null, for example on empty content, which also
                        // counts as no recommendations.
                        cached?.recommendations ?: listOf()
                    }
                    .filter { it.value.isNotEmpty() }
            }
    }

    private fun recommendationsFile(guid: Guid, requests: RecommendationsRequests): File {
        // Equal request bodies for one guid share a file, and the data and etag files share the
        // hash, differing only by prefix.
        val hash = Helpers.sha256Hash(requests.body)
        return File(bookDir(guid), "rec-$hash")
    }

    private fun recommendationsEtagFile(guid: Guid, requests: RecommendationsRequests): File {
        val hash = Helpers.sha256Hash(requests.body)
        return File(bookDir(guid), "rec-etag-$hash")
    }

    private fun bookDir(guid: Guid): File = File(cacheDir, guid.toString())

    /**
     * RecommendationsRequests values in cached JSON are read with RecommendationsDeserializer
     * instead of the default adapter.
     */
    private val gson: Gson = GsonProvider.defaultGson.newBuilder()
        .registerTypeAdapter(
            RecommendationsRequests::class.java,
            RecommendationsDeserializer()
        )
        .create()
}
