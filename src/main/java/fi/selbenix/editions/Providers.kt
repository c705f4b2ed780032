package fi.selbenix.editions

import android.content.Context
import fi.selbenix.common.interfaces.Cancelable
import java.util.UUID

/**
 * Looks editions up in the catalog.
 */
interface EditionProvider {
    /** Completion gets null when the catalog has no edition with this id. */
    fun edition(guid: UUID, completion: (Edition?) -> Unit)
}

/**
 * Downloads and opens editions.
 */
interface EditionPresenter {
    /** Null when the edition cannot be downloaded (not found, or already downloaded). */
    fun downloadEdition(edition: Edition, listener: DownloadProgressListener): Cancelable?

    /** Completion gets null once the edition is opened, else the error. */
    fun openEdition(edition: Edition, context: Context, completion: (OpenError?) -> Unit)
}

interface DownloadedEditionsProvider {
    fun downloadedEditions(): Collection<Edition>
}

interface DownloadedEditionsManager {
    fun deleteEdition(id: UUID, completion: () -> Unit)
}

interface EditionProductsProvider

interface EditionCoverProvider

interface EditionsDiskUsageProvider

/**
 * Download progress of one edition, reported on the main thread.
 */
interface DownloadProgressListener {
    fun editionWillStartDownload(edition: Edition)
    fun editionDownloadProgress(
        edition: Edition,
        progress: Float,
        isBeingPreparedForPresentation: Boolean,
        downloadedBytes: Long,
        expectedTotalBytes: Long,
    )
    fun editionDidDownload(edition: Edition)
    fun editionDidFailDownload(edition: Edition, exception: Throwable?)
    fun editionDownloadCanceled(edition: Edition)
}

/**
 * Why the download info of an edition was refused.
 */
sealed class DownloadInfoException(message: String) : Exception(message) {
    class InvalidEntitlements : DownloadInfoException("Invalid entitlements")
    class NoEntitlements : DownloadInfoException("No entitlements")
    class EntitlementsExpired : DownloadInfoException("Entitlements expired")
}

enum class OpenError {
    EDITION_NOT_FOUND,
}
