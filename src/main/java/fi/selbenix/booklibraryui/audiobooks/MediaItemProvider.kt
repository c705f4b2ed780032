/*
 * Builds playable MediaItems for tracks looked up by GUID. The public mediaItem reads the track
 * store on the main thread, then moves to backgroundExecutor, where the download index picks
 * either the offline path or the streaming path. Each path branches on audio format. MP3 items are
 * built directly from a URI. DASH items first obtain a Format, from an offline license or from the
 * streamed manifest, so that the shared builder extension at the bottom can attach a DRM
 * configuration. Every result is a MediaItemWrapper that carries the asset and any offline license
 * alongside the item.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadIndex
import fi.selbenix.booklibraryui.feed.AudioFormat
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional
import fi.selbenix.common.utils.RichieErrorReporting
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.net.URL
import java.util.concurrent.Executor

/**
 * This class is responsible for providing [MediaItem] instances for [Track]s.
 * The [MediaItem] will either provide access to the file locally downloaded or set the streaming uri, including DRM if required.
 * @see [MediaItem]
 */
internal class MediaItemProvider(
    private val trackStore: TrackStore,
    private val downloadIndex: DownloadIndex,
    private val playbackUrlFetch: PlaybackUrlFetch,
    private val offlineLicenseStore: OfflineLicenseStore,
    private val backgroundExecutor: Executor,
    private val dataSourceFactory: DataSource.Factory,
) {
    fun mediaItem(
        trackGuid: Guid,
        token: String?
    ): Single<MediaItemWrapper> {
        // The track store must be read on the main thread. Everything after the lookup runs on
        // backgroundExecutor.
        Assertions.assertMainThread()
        // An unknown GUID fails the Single right away with TrackNotFound, without touching the
        // executor.
        val track = trackStore.track(trackGuid)
            ?: return Single.error(AudiobooksError.TrackNotFound(trackGuid))
        // observeOn moves the flatMap, and with it the download index query and any license or URL
        // work, onto backgroundExecutor.
        return Single.just(track)
            .observeOn(Schedulers.from(backgroundExecutor))
            .flatMap { mediaItem(it, token) }
    }

    private fun mediaItem(
        track: Track,
        token: String?
    ): Single<MediaItemWrapper> {
        // Downloads are indexed by the track GUID's string form, so the key has to match the ID
        // used when the download was requested.
        val download = downloadIndex.getDownload(track.guid.toString())

        // Only a completed download counts as offline. A null, queued, in-progress or failed
        // download falls through to streaming.
        return if (download?.state == Download.STATE_COMPLETED) {
            RichieErrorReporting.addBreadcrumb("Media item is downloaded: ${track.guid}")
            offlineMediaItem(track, download)
        } else {
            RichieErrorReporting.addBreadcrumb("Media item is streaming: ${track.guid}")
            streamingMediaItem(track, token)
        }
    }

    private fun offlineMediaItem(
        track: Track,
        download: Download
    ): Single<MediaItemWrapper> {
        return when (track.audioAsset.audioFormat) {
            // MP3 items pass no format to the builder, so an asset flagged with DRM throws
            // IllegalArgumentException inside this callable and the Single fails with it.
            AudioFormat.MP3 -> Single.fromCallable {
                MediaItemWrapper(
                    download.request.toMediaItem().buildUpon()
                        .addAudioAssetAndDrmIfRequired(track)
                        .build(),
                    track.audioAsset,
                    null
                )
            }
            // Starting from Single.just(Unit) defers the license lookup in flatMap until
            // subscription, so it runs on the subscriber's background thread.
            AudioFormat.DASH -> Single.just(Unit)
                .flatMap {
                    if (track.audioAsset.hasDrm) {
                        // The license is looked up by the downloaded request's URI together with
                        // the track GUID and asset.
                        offlineLicenseStore.localLicense(
                            URL(download.request.uri.toString()),
                            track.guid, track.audioAsset
                        )
                            .map { localLicense -> Optional(localLicense) }
                    } else {
                        // RxJava Singles cannot emit null, so a missing license is wrapped in
                        // Optional and passed downstream as a value.
                        Single.just(Optional<LocalLicense>(null))
                    }
                }
                .map { (localLicense) ->
                    MediaItemWrapper(
                        download.request.toMediaItem().buildUpon()
                            .addAudioAssetAndDrmIfRequired(
                                track,
                                localLicense?.format,
                                localLicense
                            )
                            .build(),
                        track.audioAsset,
                        localLicense
                    )
                }
        }
    }

    private fun streamingMediaItem(
        track: Track,
        token: String?
    ): Single<MediaItemWrapper> {
        return when (track.audioAsset.audioFormat) {
            AudioFormat.MP3 -> Single.fromCallable {
                MediaItemWrapper(
                    MediaItem.Builder()
                        .run {
                            // A non-null token is appended as a "token" query parameter to the
                            // asset URL, and any existing query parameters are kept. A null token
                            // leaves the URL unchanged.
                            setUri(
                                Uri.parse(track.audioAsset.url.toString())
                                    .buildUpon()
                                    .apply {
                                        token?.let {
                                            appendQueryParameter(
                                                "token",
                                                it
                                            )
                                        }
                                    }
                                    .build()
                                    .toString()
                            )
                            addAudioAssetAndDrmIfRequired(track)
                            build()
                        }, track.audioAsset,
                    null
                )
            }
            // DASH streams first resolve a playback URL using the token. The observeOn that
            // follows puts the manifest read in formatFromManifest onto backgroundExecutor,
            // whatever thread playbackUrlFetch emits on.
            AudioFormat.DASH ->
                playbackUrlFetch.playbackUrl(track.audioAsset.url, token)
                    .observeOn(Schedulers.from(backgroundExecutor))
                    .map { url ->
                        MediaItemWrapper(
                            MediaItem.Builder()
                                .run {
                                    setUri(url.toString())
                                    // The Format read from the manifest is what allows DRM scheme
                                    // data to be found for streamed DASH assets.
                                    val format = formatFromManifest(dataSourceFactory, url)
                                    addAudioAssetAndDrmIfRequired(track, format)
                                    build()
                                },
                            track.audioAsset,
                            null
                        )
                    }
        }
    }
}

/**
 * Assets without the DRM flag are returned untouched. For flagged assets a Format is mandatory,
 * and scheme data is taken from it.
 */
private fun MediaItem.Builder.addAudioAssetAndDrmIfRequired(
    track: Track,
    format: Format? = null,
    localLicense: LocalLicense? = null
): MediaItem.Builder {
    if (track.audioAsset.hasDrm) {
        if (format == null) {
            throw IllegalArgumentException("Format is required for items with DRM")
        }

        // Without a local license, which covers every streaming item, the ClearKey UUID is used as
        // the scheme.
        val scheme = localLicense?.scheme ?: C.CLEARKEY_UUID
        // If drmScheme yields null for this format and scheme, the item is built with no DRM
        // configuration at all.
        drmScheme(format, scheme)?.let { schemeData ->
            setDrmConfiguration(
                MediaItem.DrmConfiguration.Builder(schemeData.uuid)
                    .setMultiSession(false)
                    .apply {
                        // Set key set ID for keys loaded in an offline license.
                        localLicense?.takeIf { it.scheme == C.WIDEVINE_UUID }?.let {
                            // A key set ID is set only for a Widevine offline license, so ClearKey
                            // offline items get no key set.
                            setKeySetId(it.licenseBytes)
                        }
                    }
                    .build()
            )
        }
    }

    return this
}
