/*
 * Provides book metadata from a per-guid JSON cache in cacheDir and falls back to network
 * downloads for guids not cached. Disk reads, decoding and post-download mapping run on the
 * background scheduler, and results are delivered on the main scheduler. A book whose other
 * formats are also cached can be combined into a CombinedBookMetadata that pairs an audio entry
 * with a text entry. The public metadata method selects local-first or network-only lookup, and
 * the private helpers report network failures as a RemoteMetadataResult value rather than as an
 * error signal.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.booklibraryui.feed.RecommendationsSerializer
import fi.selbenix.booklibraryui.feed.SourcePreference
import fi.selbenix.booklibraryui.library.metadataWithOtherFormats
import fi.selbenix.common.DateSerializer
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.URLSingleFactory
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.net.URL
import java.util.Date
import java.util.concurrent.Executor
import kotlinx.serialization.json.Json

class BookMetadataProvider(
    private val prefixUrl: URL,
    private val cacheDir: File,
    private val mainExecutor: Executor,
    private val backgroundExecutor: Executor,
    private val downloadQueue: IUrlDownloadQueue,
    private val networkStateProvider: NetworkStateProvider,
) {

    /**
     * Directory creation runs on the background executor, so the constructor returns without
     * waiting for it.
     */
    init {
        backgroundExecutor.execute {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
        }
    }

    private val urlSingleFactory = URLSingleFactory.make(downloadQueue)

    private val backgroundScheduler = Schedulers.from(backgroundExecutor)
    private val mainScheduler = Schedulers.from(mainExecutor)
    /**
     * Registers contextual serializers so Date, RecommendationsRequests and Metadata values can be
     * encoded and decoded wherever they appear.
     */
    private val jsonSerialization: Json = JsonSerialization.create {
        contextual(Date::class, DateSerializer())
        contextual(RecommendationsRequests::class, RecommendationsSerializer)
        contextual(Metadata::class, MetadataSerializer)
    }

    /**
     * Passes requireBothFormats = false, so a book whose other format is not cached still yields
     * its own metadata; a missing or undecodable file yields an empty Optional.
     */
    fun localMetadata(guid: Guid): Single<Optional<Metadata>> {
        return Single.just(guid).observeOn(backgroundScheduler)
            .map { Optional(loadCombinedMetadataFromDisk(guid, requireBothFormats = false)) }
            .observeOn(mainScheduler)
    }

    /**
     * Prefers locally cached metadata, but will fetch if not present.
     */
    fun anySourceMetadata(guid: Guid): Single<Optional<Metadata>> {
        // If the merged list is empty, first() throws, and onErrorReturn converts that and any
        // other error into an empty Optional.
        return anySourceMetadata(listOf(guid))
            .map { result ->
                Optional(
                    mergeMetadataToList(result.items.values).first(),
                )
            }
            .onErrorReturn { Optional(null) }
            .observeOn(mainScheduler)
    }

    /**
     * Emits up to two results, DISK first and then NETWORK, and then completes; a network failure
     * arrives as onError after the DISK value, and the DISK value may be null.
     */
    fun localAndRemoteMetadata(guid: Guid): Observable<MetadataResult> {
        // A PublishSubject does not replay, so a subscriber sees only the emissions made after it
        // subscribes.
        val subject = PublishSubject.create<MetadataResult>()

        Single.just(Unit)
            .observeOn(backgroundScheduler)
            .map { Optional(loadCombinedMetadataFromDisk(guid, requireBothFormats = true)) }
            .observeOn(mainScheduler)
            .map {
                // The map is used only to emit the disk result; it passes the value through
                // unchanged so the chain continues.
                subject.onNext(MetadataResult(it.value, ResultSource.DISK))
                it
            }
            .observeOn(backgroundScheduler)
            .flatMap { metadata(listOf(guid), sourcePreference = SourcePreference.NETWORK) }
            .map { result ->
                Optional(
                    mergeMetadataToList(result.items.values).firstOrNull(),
                )
            }
            .observeOn(mainScheduler)
            .subscribeBy(
                onError = {
                    subject.onError(it)
                },
                onSuccess = {
                    subject.onNext(MetadataResult(it.value, ResultSource.NETWORK))
                    subject.onComplete()
                },
            )

        return subject
    }

    /**
     * NETWORK turns a download failure into an error, while LOCAL tolerates it and returns
     * whatever was cached; wrapping in flatMap defers logging and branching until subscription.
     */
    fun metadata(guids: Collection<Guid>, sourcePreference: SourcePreference = SourcePreference.LOCAL): Single<MultiMetadataResult> {
        return Single.just(Unit).flatMap {
            Log.debug { "$sourcePreference, guid count: ${guids.size}" }
            when (sourcePreference) {
                SourcePreference.NETWORK -> remoteMetadata(guids).map { result ->
                    when (result) {
                        is RemoteMetadataResult.Success -> MultiMetadataResult(
                            items = result.downloadResult.items,
                            notFound = result.downloadResult.notFound,
                        )
                        is RemoteMetadataResult.Failure -> throw result.error
                    }
                }
                SourcePreference.LOCAL -> anySourceMetadata(guids)
            }
        }.observeOn(mainScheduler)
    }

    /**
     * Example: for guids {A, B, C} with only A cached, B and C are downloaded and merged with A,
     * and a failed download returns A alone with no notFound entries.
     */
    private fun anySourceMetadata(guids: Collection<Guid>): Single<MultiMetadataResult> {
        return Single.just(Unit)
            .flatMap { localMetadata(guids) }
            .flatMap { metadatas: Map<Guid, Metadata> ->
                val remainingGuids = guids - metadatas.keys
                Log.debug { "got ${metadatas.keys.size} local items, ${remainingGuids.size} remaining" }
                if (remainingGuids.isNotEmpty()) {
                    remoteMetadata(remainingGuids).map { result ->
                        when (result) {
                            is RemoteMetadataResult.Success -> MultiMetadataResult(
                                items = metadatas + result.downloadResult.items,
                                notFound = result.downloadResult.notFound,
                            )
                            is RemoteMetadataResult.Failure -> MultiMetadataResult(items = metadatas)
                        }
                    }
                } else {
                    Single.just(MultiMetadataResult(items = metadatas))
                }
            }
    }

    /**
     * associateBy keeps the last entry for a repeated guid.
     */
    private fun localMetadata(guids: Collection<Guid>): Single<Map<Guid, Metadata>> {
        return Single.just(Unit)
            .observeOn(backgroundScheduler)
            .map {
                metadataWithOtherFormats(guids) { loadMetadataFromDisk(it) }.associateBy { it.guid }
            }
    }

    private fun remoteMetadata(guids: Collection<Guid>): Single<RemoteMetadataResult> {
        // The connection check runs when this method is called, not when the returned Single is
        // subscribed.
        if (!networkStateProvider.isInternetConnectionAvailable) {
            return Single.just(RemoteMetadataResult.Failure(Exception("no internet connection")))
        }
        // An empty request succeeds immediately with an empty result instead of issuing a
        // download.
        if (guids.isEmpty()) {
            return Single.just(RemoteMetadataResult.Success(MultiMetadataDownloadResult.empty()))
        }
        return Single.just(Unit)
            .flatMap { BookMultiMetadataDownload(urlSingleFactory, prefixUrl, guids, jsonSerialization, ::metadataFile).download() }
            .observeOn(backgroundScheduler)
            .map<RemoteMetadataResult> { RemoteMetadataResult.Success(it) }
            .onErrorReturn { RemoteMetadataResult.Failure(it) }
    }

    /**
     * Deletes cached metadata for guids
     */
    fun removeCachedMetadata(guids: Collection<Guid>) {
        backgroundExecutor.execute {
            // Runs on the background executor; the boolean result of delete is ignored, so files
            // that are already missing are skipped silently.
            guids.forEach { metadataFile(it).delete() }
        }
    }

    private fun loadMetadataFromDisk(guid: Guid): Metadata? {
        // Returns null when no string is loaded for the file; decode failures below are logged and
        // also treated as absent.
        val metadataJson = Helpers.loadStringFromDisk(metadataFile(guid)) ?: return null
        return try {
            jsonSerialization.decodeFromString(MetadataSerializer, metadataJson)
        } catch (throwable: Throwable) {
            Log.warn(throwable)
            null
        }
    }

    /**
     * Example: if A has audio and its other format B, which has an epub, is cached, the result is
     * Combined(audio = A, text = B); if B is not cached, the result is A, or null when both
     * formats are required.
     */
    private fun loadCombinedMetadataFromDisk(guid: Guid, requireBothFormats: Boolean): Metadata? {
        val metadata = loadMetadataFromDisk(guid) ?: return null
        if (metadata !is BookMetadata) {
            return metadata
        }

        if (!metadata.hasOtherFormats) {
            return metadata
        }

        val otherMetadata = metadata.otherFormatGuids.mapNotNull { guid ->
            val loaded = loadMetadataFromDisk(guid)
            // Cached metadata for an other-format guid that is not a BookMetadata is logged and
            // dropped.
            val attempted = loaded as? BookMetadata
            if (attempted == null && loaded != null) {
                Log.warn { "Unexpected metadata: $loaded" }
            }
            attempted
        }

        // Fails with NoSuchElementException when either format is missing
        val combined = try {
            CombinedBookMetadata(
                audiobookMetadata = (setOf(metadata) + otherMetadata).first { it.hasAudio },
                textMetadata = (setOf(metadata) + otherMetadata).first { it.hasEpub || it.hasEdition },
            )
        } catch (throwable: Throwable) {
            Log.warn(throwable)
            null
        }

        return combined ?: if (requireBothFormats) null else metadata
    }

    /**
     * The cache path is cacheDir/<guid>.json, built from the guid's string form.
     */
    private fun metadataFile(guid: Guid) = File(cacheDir, "$guid.json")
}
