/*
 * Loads named JSON compositions from a URL prefix and keeps them as files in a directory, with
 * etags in SharedPreferences so that downloads can be revalidated. composition() picks a primary
 * source and falls back to the other one when the primary yields nothing. The local path checks
 * the in-memory map first and then parses the file on disk. The remote path downloads to a temp
 * file, renames it into place, then reads it from disk. Concurrent calls for the same name share
 * in-flight Singles, and the memory map is only read or written on the UI scheduler.
 */
package fi.selbenix.booklibraryui.feed

import android.content.SharedPreferences
import android.net.Uri

import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.unsafeCast
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.urldownload.URLDownload
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.MalformedURLException
import java.net.URL

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * Provides compositions, which are static feeds hosted under [prefixUrl]. Downloaded compositions are stored
 * on disk and validated with etags, and can be kept in memory.
 *
 * This class is not thread safe.
 */
class CompositionProvider(
    private val compositionDir: File,
    private val prefixUrl: URL,
    private val downloadFactory: UrlDownloadFactory,
    private val downloadQueue: IUrlDownloadQueue,
    private val preferences: SharedPreferences,
    private val networkStateProvider: NetworkStateProvider,
    private val jsonSerialization: Json,
) {
    /**
     * Parsed models by name, filled by readComposition only when keepInMemory is true.
     */
    private val compositions: MutableMap<String, CompositionModel> = mutableMapOf()
    /**
     * Pending composition() chains by name, so a LOCAL caller joins a request that is already
     * running instead of starting another.
     */
    private val requests: MutableMap<String, Single<CompositionModel>> = mutableMapOf()
    /**
     * Pending downloads by name; a second caller joins the first download, so the first caller's
     * keepInMemory flag is the one applied.
     */
    private val networkRequests: MutableMap<String, Single<Optional<CompositionModel>>> = mutableMapOf()

    /**
     * Returns the _categories composition from the cache or the disk if there is one, otherwise it fetches it
     * from the net. If it fails, it bubbles up the error.
     *
     * Always returns on the UI thread.
     */
    fun categoriesComposition(): Single<CompositionModel> = composition("_categories")

    /**
     * Returns the composition with the specified name from the cache or the disk if there is one, otherwise it fetches
     * it from the net according to the specified source preference. If it fails, it bubbles up the error.
     *
     * @param sourcePreference Indicates whether local or network is preferred.
     * @param keepInMemory Set to false if you don't want to keep the composition in memory.
     *
     * Always returns on the UI thread.
     */
    fun composition(name: String, sourcePreference: SourcePreference = SourcePreference.LOCAL, keepInMemory: Boolean = true): Single<CompositionModel> {
        if (sourcePreference == SourcePreference.LOCAL) {
            val request = requests[name]
            if (request != null) {
                return request
            }
        }

        // Starting from Single.just defers both loads until subscription.
        val created = Single.just(name)
            .flatMap {
                when (sourcePreference) {
                    SourcePreference.NETWORK -> {
                        remoteComposition(it, keepInMemory)
                    }
                    SourcePreference.LOCAL -> {
                        localComposition(it, keepInMemory)
                    }
                }
            }
            .flatMap {
                // Fallback example: with LOCAL and nothing in memory or on disk, the download is
                // tried; with NETWORK while offline, the empty remote result falls back to the
                // disk copy.
                compositionOrRemote(it, name) { name ->
                    when (sourcePreference) {
                        SourcePreference.NETWORK -> {
                            localComposition(name, keepInMemory)
                        }
                        SourcePreference.LOCAL -> {
                            remoteComposition(name, keepInMemory)
                        }
                    }
                }
            }
            .observeOn(UiScheduler.scheduler)
            .cache()
            .doFinally { requests.remove(name) }
        // cache() shares one execution among all subscribers; the doFinally above runs as each
        // subscriber ends or disposes, and removes the entry.
        requests[name] = created
        return created
    }

    private fun compositionOrRemote(
        composition: Optional<CompositionModel>,
        name: String,
        secondaryLoad: (name: String) -> Single<Optional<CompositionModel>>,
    ): Single<CompositionModel> =
        composition.value?.let {
            Single.just(it)
        } ?: secondaryLoad(name).map {
            // Both sources empty turns into an error for every subscriber.
            it.value ?: throw Exception("could not get composition")
        }

    /**
     * @param compositionNames list of composition names to fetch.
     *
     * Always returns on the UI thread.
     */
    fun fetchCompositions(compositionNames: Collection<String>): Single<out Collection<CompositionModel>> =
        Single.zip(compositionNames.map { composition(it, SourcePreference.NETWORK) }) {
            // zip hands over the results as an untyped array in the same order as
            // compositionNames; any failed composition fails the whole zip.
            it.map { composition -> composition.unsafeCast<CompositionModel>() }
        }
            .observeOn(UiScheduler.scheduler)

    /**
     * Without a stored etag, getEtag returns null for this name until a later download stores a
     * new one.
     */
    fun clearEtag(compositionName: String) {
        preferences.editAndApply {
            remove(compositionName.preferencesKey())
        }
    }

    /**
     * The memory lookup runs on the UI scheduler to match the writes in readComposition; the disk
     * read moves to the io scheduler.
     */
    private fun localComposition(name: String, keepInMemory: Boolean): Single<Optional<CompositionModel>> =
        Single.just(name)
            .observeOn(UiScheduler.scheduler)
            .map { Optional(compositions[it]) }
            .observeOn(Schedulers.io())
            .flatMap {
                if (it.value != null) {
                    Single.just(it)
                } else {
                    readComposition(name, keepInMemory)
                }
            }

    private fun remoteComposition(name: String, keepInMemory: Boolean): Single<Optional<CompositionModel>> {
        val existingRequest = networkRequests[name]
        if (existingRequest != null) {
            return existingRequest
        }

        // Offline returns an empty result at once, and it is neither cached nor registered in
        // networkRequests.
        if (networkStateProvider.isInternetConnectionAvailable.not()) {
            return Single.just(Optional(null))
        }

        // NOT_MODIFIED means the existing file is current, and SUCCESS means the new file has been
        // renamed over it, so both read from disk.
        val request = createDownload(name)
            .flatMap {
                when (it) {
                    EtagDownload.Result.FAILED -> {
                        Single.just(Optional<CompositionModel>(null))
                    }
                    EtagDownload.Result.NOT_MODIFIED,
                    EtagDownload.Result.SUCCESS,
                    -> {
                        readComposition(name, keepInMemory)
                    }
                }
            }
            .cache()
            .doFinally { networkRequests.remove(name) }
        networkRequests[name] = request
        return request
    }

    /**
     * Note: This deserializes the JSON on a background thread.
     */
    private fun readComposition(compositionName: String, keepInMemory: Boolean): Single<Optional<CompositionModel>> =
        Single.just(compositionName)
            .observeOn(Schedulers.io())
            .map {
                // Holds null when the file is missing or cannot be parsed.
                Optional(
                    readCompositionFromDisk(it),
                )
            }
            .observeOn(UiScheduler.scheduler)
            .map {
                // Runs on the UI scheduler, so the memory map is only changed there.
                if (keepInMemory) {
                    it.value?.let { compositionModel ->
                        compositions[compositionName] = compositionModel
                    }
                }
                it
            }

    private fun readCompositionFromDisk(compositionName: String): CompositionModel? {
        val path = compositionFile(compositionName)
        // A null result from loading the file means there is no composition to return.
        val json = Helpers.loadStringFromDisk(path) ?: return null

        // Any decoding failure is logged and treated the same as a missing file.
        val compositionFeed = try {
            jsonSerialization.decodeFromString(serializer<CompositionFeed>(), json)
        } catch (ex: Throwable) {
            Log.warn(ex)
            null
        } ?: return null
        // Only freshly parsed models reach this call; models served from memory are returned
        // without calling it again.
        compositionFeed.data.updateExtraProperties()
        return compositionFeed.data
    }

    private fun createDownload(name: String): Single<EtagDownload.Result> {
        // The Single stays pending until the delegate reports completion.
        return Single.create { emitter ->
            val temp = compositionFile(name, temp = true)
            val final = compositionFile(name)

            val download = downloadFactory.downloadToFile(compositionUrl(name), temp)
            val queue = downloadQueue
            val etagDownload = EtagDownload(download, queue)
            etagDownload.download(
                object : EtagDownload.Delegate {
                    // An etag is offered only if the final file exists, so a deleted file forces a
                    // full download even when an etag is stored.
                    override fun getEtag(): String? = if (final.exists()) {
                        preferences.getString(name.preferencesKey(), null)
                    } else null

                    override fun setEtag(value: String?) {
                        preferences.editAndApply {
                            putString(name.preferencesKey(), value)
                        }
                    }

                    override fun onDownloadCompleted(download: URLDownload, result: EtagDownload.Result) {
                        var updateResult = result
                        // A downloaded file that can't be moved into place invalidates the stored etag
                        if (updateResult == EtagDownload.Result.SUCCESS && temp.renameTo(final).not()) {
                            preferences.editAndApply {
                                remove(name.preferencesKey())
                            }
                            updateResult = EtagDownload.Result.FAILED
                        }

                        // A caller that disposed before the download completed gets no emission.
                        emitter.onSuccessIfNotDisposed(updateResult)
                    }
                },
            )
        }
    }

    @Throws(MalformedURLException::class)
    private fun compositionUrl(name: String): URL {
        // appendPath adds one encoded segment, so a prefix whose path is /feeds with name
        // _categories gives /feeds/_categories.json.
        val compositionUrl = Uri.parse(prefixUrl.toString())
            .buildUpon()
            .appendPath("$name.json")
            .build()
            .toString()
        return URL(compositionUrl)
    }

    private fun compositionFile(name: String, temp: Boolean = false): File {
        // Example: _categories maps to _categories.json, and the download goes first to
        // _categories.json.temp.
        return File(compositionDir, "$name.json${if (temp) ".temp" else ""}")
    }

    /**
     * Each name gets its own key: the fixed prefix, a space, then the name.
     */
    private fun String.preferencesKey(): String = "composition_store_etag ${this@preferencesKey}"
}
