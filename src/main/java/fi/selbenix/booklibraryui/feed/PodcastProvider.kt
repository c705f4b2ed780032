/*
 * Serves podcast metadata per guid as an observable that first shows the copy stored on disk and
 * then the copy fetched over the network. podcast() reads the stored JSON file on the IO scheduler
 * and emits it on the main scheduler. It then joins a shared download that sends a stored ETag,
 * writes into a temp file and renames that over the final file only on success. The podcasts and
 * networkRequests maps hold one subject and at most one pending request per guid. A guid that
 * yields nothing from either disk or network makes its subject fail and be dropped.
 */
package fi.selbenix.booklibraryui.feed

import android.content.SharedPreferences
import android.net.Uri
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.urldownload.URLDownload
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.net.URL
import java.util.concurrent.Executor
import kotlinx.serialization.json.Json

class PodcastProvider(
    private val podcastMetadataDir: File,
    private val prefixUrl: URL,
    private val downloadFactory: UrlDownloadFactory,
    private val downloadQueue: IUrlDownloadQueue,
    private val preferences: SharedPreferences,
    private val networkStateProvider: NetworkStateProvider,
    private val jsonSerialization: Json,
    mainExecutor: Executor,
) {
    /**
     * Subject emissions after disk reads and downloads are moved onto this scheduler, built from
     * the executor the caller supplies.
     */
    private val mainScheduler = Schedulers.from(mainExecutor)
    /**
     * One subject per guid, so repeated podcast() calls share the last emitted value; an entry is
     * removed when its guid fails with no value.
     */
    private val podcasts = mutableMapOf<Guid, BehaviorSubject<Podcast>>()
    /**
     * Pending downloads keyed by guid; an entry is removed when its request terminates, so a later
     * call starts a fresh download.
     */
    private val networkRequests = mutableMapOf<Guid, Single<Optional<Podcast>>>()

    /**
     * Returns at once, and calls for the same guid share one subject. Every call still runs the
     * disk-then-network pipeline, but the disk read is skipped when the subject already has a
     * value, so a second call after data arrived only pushes the network result.
     */
    fun podcast(guid: Guid): CurrentValueObservable<Podcast> {
        // Reuse the podcast subject if one already exists for this guid.
        val podcastSubject = podcasts[guid] ?: BehaviorSubject.create<Podcast>().also {
            podcasts[guid] = it
        }
        // 1. Try and read the podcast from storage and display.
        Single.just(Unit)
            .flatMap { if (podcastSubject.hasValue().not()) readPodcast(guid) else Single.just(Optional.empty()) }
            .observeOn(mainScheduler)
            .map {
                // An empty Optional from disk (no file or unreadable file) emits nothing, leaving
                // the subject empty until the network answers.
                it.value?.let { podcast ->
                    podcastSubject.onNext(podcast)
                }
                Unit
            }
            // 2. Start downloading the podcast from the network and update display once it arrives.
            .flatMap { remotePodcast(guid) }
            .observeOn(mainScheduler)
            .subscribeBy(
                onError = {
                    // Error with the download, let through the result from reading from storage if any.
                    invalidateSubjectIfNeeded(podcastSubject, guid)
                },
                onSuccess = {
                    val value = it.value
                    if (value != null) {
                        podcastSubject.onNext(value)
                    } else {
                        // An empty remote result after a disk value keeps the disk value; only a
                        // subject with no value at all is failed.
                        invalidateSubjectIfNeeded(podcastSubject, guid)
                    }
                },
            )

        return CurrentValueObservable(podcastSubject)
    }

    private fun invalidateSubjectIfNeeded(
        podcastSubject: BehaviorSubject<Podcast>,
        guid: Guid,
    ) {
        // If no podcast was ever emitted, fail the subject and forget it so a later call starts over.
        if (podcastSubject.hasValue().not()) {
            podcastSubject.onError(Exception("Podcast not found"))
            // Removal is needed because a BehaviorSubject that has errored can never emit again,
            // so keeping it would hand the error to every later caller.
            podcasts.remove(guid)
        }
    }

    private fun remotePodcast(guid: Guid): Single<Optional<Podcast>> {
        // If we're already downloading, reuse the request.
        return networkRequests[guid] ?: run {
            // When offline, the result is empty and nothing is stored in networkRequests, so the
            // next call with a connection tries again.
            if (!networkStateProvider.isInternetConnectionAvailable) {
                return Single.just(Optional.empty())
            }
            val request = createDownload(guid)
                .flatMap { result ->
                    if (result == EtagDownload.Result.SUCCESS) {
                        // SUCCESS is reported only after the temp file was renamed, so reading the
                        // final file yields the new podcast.
                        return@flatMap readPodcast(guid)
                    } else {
                        // Any result other than SUCCESS, including FAILED set after a failed
                        // rename, yields empty; podcast() then keeps whatever the disk read
                        // emitted.
                        return@flatMap Single.just(Optional.empty())
                    }
                }
                .cache()
                .doFinally {
                    // cache() lets concurrent callers share one download; doFinally runs as a
                    // subscriber finishes and drops the map entry, so a finished request is not
                    // reused.
                    networkRequests.remove(guid)
                }
            // Stored before anyone subscribes; the download itself starts only when cache() gets
            // its first subscriber.
            networkRequests[guid] = request
            return request
        }
    }

    private fun readPodcast(guid: Guid): Single<Optional<Podcast>> {
        // Does the file read on the IO scheduler and returns on the main scheduler; the Optional
        // is empty when readPodcastFromDisk returns null.
        return Single.just(guid)
            .observeOn(Schedulers.io())
            .map { Optional(readPodcastFromDisk(it)) }
            .observeOn(mainScheduler)
    }

    /**
     * Returns null for a missing or undecodable file, and in both cases removes the stored ETag,
     * so a later download is not made conditional on a copy that no longer exists.
     */
    private fun readPodcastFromDisk(guid: Guid): Podcast? {
        val podcastString = Helpers.loadStringFromDisk(podcastFile(guid)) ?: let {
            // We didn't find any podcast file representation on disk, make sure to purge any etag when this happens.
            preferences.editAndApply {
                remove(preferencesEtagKey(guid))
            }
            return null
        }
        // Decoding errors are logged and turned into null rather than thrown, so a corrupt file
        // leads to the deletion below.
        val deserializedPodcast = runCatching {
            jsonSerialization.decodeFromString(PodcastResponse.serializer(), podcastString).podcast
        }.onFailure {
            Log.warn(it)
        }.getOrNull() ?: let {
            Log.warn {
                "Deleting podcast metadata from disk since it could not be read."
            }
            // Deleting the bad file means the next read finds nothing instead of failing the same
            // way again.
            podcastFile(guid).delete()
            preferences.editAndApply {
                remove(preferencesEtagKey(guid))
            }
            return null
        }
        return deserializedPodcast
    }

    private fun createDownload(guid: Guid): Single<EtagDownload.Result> {
        // Wraps the callback-based EtagDownload in a Single that succeeds with the result passed
        // to onDownloadCompleted; the download writes only into the temp file.
        return Single.create { emitter ->
            val tempFile = podcastFile(guid, temp = true)
            val finalFile = podcastFile(guid)
            EtagDownload(
                download = downloadFactory.downloadToFile(podcastUrl(guid), tempFile),
                queue = downloadQueue,
            ).download(object : EtagDownload.Delegate {
                override fun getEtag(): String? {
                    // An ETag is offered only while the final file exists; with no file, a
                    // conditional request could report no change and leave nothing to read.
                    if (finalFile.exists()) {
                        return preferences.getString(preferencesEtagKey(guid), null)
                    }

                    return null
                }

                override fun setEtag(value: String?) {
                    preferences.editAndApply {
                        putString(preferencesEtagKey(guid), value)
                    }
                }

                override fun onDownloadCompleted(download: URLDownload, result: EtagDownload.Result) {
                    var adjustedResult = result
                    if (result == EtagDownload.Result.SUCCESS) {
                        // We'll only replace the former podcast json representation once we know
                        // this one was successfully downloaded.
                        val didSucceed = tempFile.renameTo(finalFile)
                        // If the rename fails, the stored ETag describes content that never
                        // reached the final file, so it is dropped and the result becomes FAILED.
                        if (!didSucceed) {
                            preferences.editAndApply {
                                remove(preferencesEtagKey(guid))
                            }
                            adjustedResult = EtagDownload.Result.FAILED
                        }
                    }
                    emitter.onSuccessIfNotDisposed(adjustedResult)
                }
            })
        }
    }

    private fun podcastUrl(guid: Guid): URL {
        // Appends "<guid>.json" as a path segment after prefixUrl, so a prefix ending in /podcasts
        // gives .../podcasts/<guid>.json.
        return Uri.parse(prefixUrl.toString()).buildUpon().appendPath("$guid.json").build().toString().let {
            URL(it)
        }
    }

    private fun podcastFile(guid: Guid, temp: Boolean = false): File {
        val tempPart = if (temp) ".temp" else ""
        // For example, guid abc gives abc.json, or abc.json.temp for the download target; both sit
        // in podcastMetadataDir, so the rename stays within one directory.
        return File(podcastMetadataDir, "$guid.json$tempPart")
    }

    private fun preferencesEtagKey(guid: Guid): String {
        // One ETag entry per guid in the shared preferences.
        return "podcast_etag_$guid"
    }
}
