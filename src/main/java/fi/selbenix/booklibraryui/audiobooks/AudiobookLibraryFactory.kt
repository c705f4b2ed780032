/*
 * Builds the audiobook library and everything it depends on: storage directories under
 * libraryLocation, one shared download queue, cover image stores, the media download manager and
 * cache, DRM and offline license handling, track state and metadata stores, and then the
 * AudiobookLibrary itself. Several of these objects are also published through Provider's holders,
 * and the library publishes itself there last. Each call creates its own download queue and
 * single-thread executor. The returned library has not started loading from disk, so the caller
 * must call startLoadingAudiobooksFromDisk before createAudiobook will succeed.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cache.CacheDataSource

import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownloadQueue
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.Executors

import kotlinx.serialization.json.Json

@OptIn(UnstableApi::class)
fun createAudiobookLibrary(
    context: Context,
    adManager: AdManager,
    tokenProvider: TokenProvider,
    externalUrlProvider: ExternalUrlProvider,
    libraryLocation: File = context.filesDir,
    downloadFactory: UrlDownloadFactory,
    jsonSerialization: Json
): AudiobookLibrary {
    val audiobooksDirectory =FileProvider.audiobooksDirectory(libraryLocation)
    // This single queue is shared by both cover image stores, PlaybackUrlFetch and the license
    // store's UrlAsyncFactory.
    val urlDownloadQueue = URLDownloadQueue(
        name = "fi.selbenix.audiobooks.downloads",
        context = context
    )

    val mainThreadExecutor = ExecutorPool.uiExecutor
    val fileSystemExecutor = ExecutorPool.fsExecutor
    val cpuExecutor = ExecutorPool.cpuExecutor
    // This dedicated single thread is used only as the OfflineLicenseStore background executor, so
    // license work runs one task at a time, apart from the shared pools.
    val offlineExecutor = Executors.newSingleThreadExecutor()

    val coverImageDirectory = FileProvider.coverImageDirectory(libraryLocation)
    val coverImageTempDirectory =
        FileProvider.downloadTempDirectory(libraryLocation)
    val coverImageStore = CoverImageStore(
        context = context,
        coverImageDirectory = coverImageDirectory,
        downloadTempDirectory = coverImageTempDirectory,
        downloadQueue = urlDownloadQueue
    )
    Provider.coverImageStore.set(coverImageStore)

    val legacyCoverImageDirectory = FileProvider.legacyCoverImageDirectory(libraryLocation)
    // Migrations are built only when the legacy cover directory exists on disk. Otherwise null is
    // passed, and the library's disk load skips the cover migration through its migrations?. call.
    val migrations = if (legacyCoverImageDirectory.exists()) {
        // The legacy store reads the legacy directory but shares the temp directory and download
        // queue with the current store.
        val legacyCoverImageStore = CoverImageStore(
            context = context,
            coverImageDirectory = legacyCoverImageDirectory,
            downloadTempDirectory = coverImageTempDirectory,
            downloadQueue = urlDownloadQueue
        )
        Migrations(legacyCoverImageStore, legacyCoverImageDirectory, coverImageStore)
    } else {
        null
    }

    val trackContentsDirectory =
        FileProvider.trackContentsDirectory(libraryLocation)

    // The same upstream dataSourceFactory feeds both DRM session creation and the cache-backed
    // reader below.
    val (downloadManager, dataSourceFactory, cache) = DownloadManagerFactory.create(context, trackContentsDirectory)
    val drmSessionManagerFactory = DrmSessionManagerFactory(externalUrlProvider, dataSourceFactory)
    Provider.drmSessionManagerFactory.set(drmSessionManagerFactory)

    // Reads are served from the download cache first and go upstream on a miss. With the cache
    // write sink factory set to null, this factory uses the cache read-only, so streamed bytes are
    // not added to the downloaded track cache.
    val cacheDataSourceFactory = CacheDataSource
        .Factory()
        .apply {
            setCache(cache)
            setUpstreamDataSourceFactory(dataSourceFactory)
            setCacheWriteDataSinkFactory(null)
        }
    Provider.cacheDataSourceFactory.set(cacheDataSourceFactory)

    val playbackUrlFetch = PlaybackUrlFetch(urlDownloadQueue)

    val offlineLicenseStoreDirectory =
        FileProvider.licenseDirectory(libraryLocation)
    val offlineLicenseStore = OfflineLicenseStore(
        context = context,
        licenseDirectory = offlineLicenseStoreDirectory,
        dataSourceFactory = cacheDataSourceFactory,
        drmSessionManagerFactory = drmSessionManagerFactory,
        tokenProvider = tokenProvider,
        backgroundExecutor = offlineExecutor,
        mainThreadExecutor = mainThreadExecutor,
        urlAsyncFactory = UrlAsyncFactory(urlDownloadQueue)
    )
    Provider.offlineLicenseStore.set(offlineLicenseStore)

    val offlineTrackManager = OfflineTrackManager(
        downloadManager = downloadManager,
        playbackUrlFetch = playbackUrlFetch,
        offlineLicenseStore = offlineLicenseStore,
        scheduler = Schedulers.from(mainThreadExecutor)
    )

    // Track states combine the persisted download index with the live offline track events.
    val trackStates = TrackStates(
        downloadIndex = downloadManager.downloadIndex,
        offlineTrackEventsObservable = offlineTrackManager.offlineTrackEvents
    )

    val trackMetadataContentsDirectory =
        FileProvider.trackMetadataContentsDirectory(libraryLocation)
    val albumMetadataContentsDirectory =
        FileProvider.albumMetadataContentsDirectory(libraryLocation)
    val trackMetadataStore = TrackMetadataStore(
        trackMetadataContentsDirectory = trackMetadataContentsDirectory,
        albumMetadataContentsDirectory = albumMetadataContentsDirectory,
        backgroundExecutor = fileSystemExecutor,
        jsonSerialization = jsonSerialization
    )

    // The license store's forced-renewal signal is handed to the track store so that it can react
    // to renewed licenses.
    val trackStore = TrackStore(
        trackStates = trackStates,
        metadataStore = trackMetadataStore,
        coverImageStore = coverImageStore,
        offlineTrackManager = offlineTrackManager,
        forceLicenseRenewalListener = offlineLicenseStore.licenseForceRenewed
    )
    Provider.mediaItemProvider.set(
        MediaItemProvider(
            trackStore = trackStore,
            downloadIndex = downloadManager.downloadIndex,
            playbackUrlFetch = playbackUrlFetch,
            offlineLicenseStore = offlineLicenseStore,
            backgroundExecutor = cpuExecutor,
            dataSourceFactory = cacheDataSourceFactory
        )
    )
    val audiobookFactory = AudiobookFactory(trackStore, coverImageStore)

    return AudiobookLibrary(
        audiobooksDirectory = audiobooksDirectory,
        audiobookFactory = audiobookFactory,
        fileSystemExecutor = fileSystemExecutor,
        mainThreadExecutor = mainThreadExecutor,
        context = context,
        trackStore = trackStore,
        migrations = migrations
    ).apply {
        // Billing analytics are attached before the library is returned, so they are in place
        // before any player can emit events.
        addPlayerAnalyticsEventListener(
            BillingAnalyticsLogger(adManager)
        )
        Blur.configure(
            mainThreadExecutor = mainThreadExecutor,
            backgroundExecutor = cpuExecutor
        )
        Provider.playingNotificationBuilder.set(
            PlayingNotificationBuilder(
                mainThreadExecutor = mainThreadExecutor,
                backgroundExecutor = cpuExecutor,
                coverImageStore = coverImageStore
            )
        )
        // The library is published last, after its listeners and the other Provider values are
        // set.
        Provider.audiobookLibrary.set(this)
    }
}
