package fi.selbenix.editions.internal

import android.content.Context
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Scopes
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.editions.DownloadProgressListener
import fi.selbenix.editions.DownloadedEditionsProvider
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionPresenter
import fi.selbenix.editions.EditionProductsProvider
import fi.selbenix.editions.EditionProvider
import fi.selbenix.editions.OpenError
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import fi.selbenix.editions.internal.service.IssueDownloader
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Looks editions up in the catalog on disk; completion runs on the main thread.
 */
internal class EditionProviderImpl(private val catalog: EditionsDatabaseListProvider) : EditionProvider {
    override fun edition(guid: UUID, completion: (Edition?) -> Unit) {
        Scopes.main.launch {
            completion(withContext(CoroutineContexts.fs) { catalog.edition(guid) })
        }
    }
}

internal class EditionProductsProviderImpl(private val catalog: EditionsDatabaseListProvider) : EditionProductsProvider

/**
 * Downloads editions that are not on disk yet, and opens the ones that are.
 */
internal class EditionPresenterImpl(
    private val applicationContext: Context,
    private val onDiskEditionsProvider: OnDiskEditionsProvider,
    private val downloadedEditionsProvider: DownloadedEditionsProvider,
    private val issueDownloaderProvider: ProviderSingleWrapper<IssueDownloader>,
) : EditionPresenter {
    /** Null when the edition is on disk already or the downloader is not set up. */
    override fun downloadEdition(edition: Edition, listener: DownloadProgressListener): Cancelable? {
        if (downloadedEditionsProvider.downloadedEditions().any { it.id == edition.id }) {
            return null
        }
        return issueDownloaderProvider.get()?.download(edition, listener)
    }

    /** Completion gets null once the edition is handed to the reader, else the error. */
    override fun openEdition(edition: Edition, context: Context, completion: (OpenError?) -> Unit) {
        completion(if (issueDownloaderProvider.get()?.open(edition, context) == true) null else OpenError.EDITION_NOT_FOUND)
    }
}

/**
 * Updates the catalog, then reads the editions on disk again.
 */
internal class EditionUpdater(
    private val editionsListProvider: EditionsDatabaseListProvider,
    private val onDiskEditionsProvider: OnDiskEditionsProvider,
) {
    /** Completion runs on the main thread, with false when the catalog could not be updated. */
    fun updateEditions(completion: (Boolean) -> Unit) {
        editionsListProvider.update { success ->
            Scopes.main.launch {
                onDiskEditionsProvider.refresh()
                completion(success)
            }
        }
    }
}

/**
 * After each catalog update, deletes the downloaded editions that the catalog no longer lists.
 */
internal class OnDiskEditionsUpdater(
    private val editionsListProvider: EditionsDatabaseListProvider,
    private val onDiskEditionsProvider: OnDiskEditionsProvider,
    private val downloadedEditionsListener: DownloadedEditionsManagerImpl,
    private val editionPresenter: EditionPresenterImpl,
) {
    init {
        editionsListProvider.addUpdateListener {
            Scopes.main.launch {
                // A catalog that can't be read gives no list, and then no edition is deleted.
                val listed = withContext(CoroutineContexts.fs) { editionsListProvider.editionIds() } ?: return@launch
                onDiskEditionsProvider.editions()
                    .filter { it.id !in listed }
                    .forEach { downloadedEditionsListener.deleteEdition(it.id) {} }
            }
        }
    }
}
