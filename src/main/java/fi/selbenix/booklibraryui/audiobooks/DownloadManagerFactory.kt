/*
 * Builds a media3 DownloadManager that fetches over Cronet and stores tracks in a SimpleCache in
 * the given directory. It returns the manager with its data source factory and cache so callers
 * can reuse them for the same content.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.exoplayer.offline.DownloadManager
import java.io.File
import java.util.concurrent.Executors
import org.chromium.net.CronetEngine

object DownloadManagerFactory {
    fun create(
        context: Context,
        trackContentsDirectory: File,
    ): Triple<DownloadManager, HttpDataSource.Factory, Cache> {
        // One database provider backs both the cache index and the manager's download index.
        val databaseProvider: DatabaseProvider = StandaloneDatabaseProvider(context)

        // Create a Cronet data source
        val dataSourceFactory =
            CronetDataSource.Factory(
                CronetEngine.Builder(context).build(),
                Executors.newSingleThreadExecutor(),
            )
        val downloadCache =
            SimpleCache(
                trackContentsDirectory,
                NoOpCacheEvictor(),
                databaseProvider,
            )

        val downloadManager =
            DownloadManager(
                context,
                databaseProvider,
                downloadCache,
                dataSourceFactory,
            ) { it.run() }

        // Only one download runs at a time, so queued tracks finish one after another.
        downloadManager.setMaxParallelDownloads(1)

        return Triple(downloadManager, dataSourceFactory, downloadCache)
    }
}
