/*
 * Lists and deletes editions stored on disk, both through OnDiskEditionsProvider. The provider
 * asks it for the list on each call, and the manager stops the edition's download before handing
 * the deletion to that same on-disk provider.
 */
package fi.selbenix.editions.internal

import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.editions.DownloadedEditionsManager
import fi.selbenix.editions.DownloadedEditionsProvider
import fi.selbenix.editions.Edition
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.service.IssueDownloader
import java.util.UUID
import java.util.concurrent.Executor

/**
 * The manager reaches the on-disk provider through this class, which is why the field is internal.
 */
internal class DownloadedEditionsProviderImpl(
    internal val onDiskEditionsProvider: OnDiskEditionsProvider,
) : DownloadedEditionsProvider {
    override fun downloadedEditions(): Collection<Edition> = onDiskEditionsProvider.editions()
}

/**
 * Deletes downloaded editions: a running download of the edition is canceled first.
 */
internal class DownloadedEditionsManagerImpl(
    private val applicationContext: Context,
    private val downloadedEditionsProvider: DownloadedEditionsProvider,
    private val mainThreadExecutor: Executor,
    private val adManagerProvider: ProviderSingleWrapper<AdManager>,
    private val issueDownloaderProvider: ProviderSingleWrapper<IssueDownloader>,
) : DownloadedEditionsManager {
    /** Completion runs on the main thread once the edition's files are gone. */
    override fun deleteEdition(id: UUID, completion: () -> Unit) {
        // When the downloader is not set up, get() gives null and nothing is canceled. The cast
        // below requires the provider to be a DownloadedEditionsProviderImpl; any other type
        // throws ClassCastException.
        issueDownloaderProvider.get()?.cancelDownload(id)
        (downloadedEditionsProvider as DownloadedEditionsProviderImpl).onDiskEditionsProvider.delete(id, completion)
    }
}
