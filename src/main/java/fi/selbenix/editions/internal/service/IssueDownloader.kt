/*
 * Runs one Task per edition id, and each task is kept in downloads from download until finish. A
 * task asks DownloadInfoProvider for the URL, downloads "<id>.tar" into the issues folder,
 * extracts it into a "~" folder and renames that onto the edition's folder. It then adds the
 * edition to OnDiskEditionsProvider. Network and extraction results are posted to the main handler
 * and checked against isFinished, so a canceled or failed task ignores late results. Each end path
 * goes through finish, which frees the id and tells the event listener.
 */
package fi.selbenix.editions.internal.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.extraction.Extractor
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.AnalyticsListener
import fi.selbenix.editions.DownloadProgressListener
import fi.selbenix.editions.Edition
import fi.selbenix.editions.IssueDownloaderConfigProvider
import fi.selbenix.editions.IssueDownloaderEventListener
import fi.selbenix.editions.internal.entitlements.DownloadInfoProvider
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.maggio.reader.Maggio
import fi.selbenix.maggio.reader.loading.IssueDownload
import fi.selbenix.maggio.reader.loading.pipeline.FileStatus
import fi.selbenix.maggio.reader.loading.pipeline.PipelineProcessor
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Downloads editions: the download info, then the edition's tar archive through the reader's
 * [IssueDownload], then its extraction into the edition's folder. Listeners are called on the
 * main thread.
 */
internal class IssueDownloader(
    private val application: Context,
    private val storageOption: StorageOption,
    private val configProvider: IssueDownloaderConfigProvider,
    private val listener: IssueDownloaderEventListener,
    private val errorHandler: ErrorHandler,
    private val maggioConfigurator: MaggioConfigurator,
    private val onDiskEditionsProvider: OnDiskEditionsProvider,
    private val downloadInfoProvider: DownloadInfoProvider,
    private val analyticsListener: AnalyticsListener,
) {
    /**
     * Gets each failure after the event listener and the progress listener have been told.
     */
    fun interface ErrorHandler {
        fun onError(edition: Edition, error: Throwable)
    }

    /**
     * Applied to the shared Maggio instance on each successful open.
     */
    fun interface MaggioConfigurator {
        fun configure(maggio: Maggio)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A plain map with no locking; it gains entries in download and loses them in finish, which is
     * why download is called on the main thread.
     */
    private val downloads = mutableMapOf<UUID, Task>()

    /** Null when the edition is being downloaded already. Call on the main thread. */
    fun download(edition: Edition, progressListener: DownloadProgressListener): Cancelable? {
        // A second request for the same id returns null and leaves the running task untouched.
        if (downloads.containsKey(edition.id)) {
            return null
        }
        val task = Task(edition, progressListener)
        // Registered before start, so that finish, however soon it runs, finds and removes this
        // entry.
        downloads[edition.id] = task
        task.start()
        return task
    }

    fun cancelDownload(id: UUID) {
        // Unknown or already finished ids are ignored.
        downloads[id]?.cancel()
    }

    /**
     * Hands a downloaded edition to the reader, configured first. False when the edition is not
     * on disk.
     */
    fun open(edition: Edition, context: Context): Boolean {
        val directory = onDiskEditionsProvider.issueDirectory(edition.id)
        // contains reflects the in-memory list, while directory is null when the storage is
        // unavailable; either case returns false.
        if (!onDiskEditionsProvider.contains(edition.id) || directory == null) {
            return false
        }
        maggioConfigurator.configure(Maggio.getInstance())
        Log.info("Edition ${edition.id} handed to the reader from $directory")
        return true
    }

    private inner class Task(
        private val edition: Edition,
        private val progressListener: DownloadProgressListener,
    ) : Cancelable {
        /**
         * Set only once the archive download starts, so a cancel during the info request just
         * marks the task finished.
         */
        private var issueDownload: IssueDownload? = null
        /**
         * After finish, posted results, fail and cancel all do nothing.
         */
        private var isFinished = false

        fun start() {
            progressListener.editionWillStartDownload(edition)
            listener.downloadDidStart(edition)
            downloadInfoProvider.downloadInfo(edition.id) { result ->
                mainHandler.post {
                    if (!isFinished) {
                        // The result is dropped when the task was canceled while the info request
                        // ran.
                        result.fold(onSuccess = ::downloadArchive, onFailure = ::fail)
                    }
                }
            }
        }

        private fun downloadArchive(info: DownloadInfoProvider.DownloadInfo) {
            val issuesDir = DataStorage.issuesDir(application, storageOption)
                ?: return fail(IOException("No storage for editions"))
            val archive = File(issuesDir, "${edition.id}.tar")
            val download = IssueDownload(downloadInfoProvider.appdataNetworking, ExecutorPool.fsExecutor, info.url, archive, info.size)
            download.setListener(object : IssueDownload.Listener {
                override fun issueDownloadDidSucceed(issueDownload: IssueDownload) {
                    // Reports 1.0, with the archive's file length as both the received and the
                    // expected bytes.
                    progressListener.editionDownloadProgress(edition, 1f, true, archive.length(), archive.length())
                    // The destination is the same "issues/<id>" folder that
                    // OnDiskEditionsProvider.issueDirectory names.
                    extract(archive, File(issuesDir, edition.id.toString()))
                }

                override fun issueDownloadDidFailWithError(issueDownload: IssueDownload, e: Exception) {
                    fail(e)
                }

                override fun issueDownloadBytesReceived(issueDownload: IssueDownload, bytesDownloaded: Long, expectedBytesToDownload: Long) {
                    // An unknown expected size (0 or less, such as the -1 from DownloadInfo) gives
                    // -1. Otherwise 5,000,000 of 20,000,000 bytes gives 0.25.
                    val progress = if (expectedBytesToDownload > 0) bytesDownloaded.toFloat() / expectedBytesToDownload else -1f
                    progressListener.editionDownloadProgress(edition, progress, false, bytesDownloaded, expectedBytesToDownload)
                }
            })
            issueDownload = download
            download.startDownload()
        }

        /** Into a "~" folder beside the destination, renamed onto it when complete. */
        private fun extract(archive: File, destination: File) {
            // For id X, the destination "issues/X" is first built as "issues/X~".
            val temporary = File(destination.parentFile, destination.name + "~")
            // Clears what an earlier attempt left, so that the rename below has no existing folder
            // in its way.
            listOf(temporary, destination).filter { it.exists() }.forEach { Helpers.deleteDirectory(it) }
            val status = FileStatus().apply { totalFileSize = archive.length() }
            PipelineProcessor.PipelineBuilder()
                .withOutputFileReceiver(Extractor.FileSystemFileReceiver(temporary))
                .withSourceFile(archive)
                .withSourceFileStatus(status)
                .withSourceFileExpectedLength(status.totalFileSize)
                .withExtractListener(object : Extractor.Listener {
                    override fun onComplete(extractor: Extractor?, succeeded: Boolean) {
                        // The archive is deleted whether or not extraction succeeded, even when
                        // the task was canceled meanwhile.
                        archive.delete()
                        // A failed rename counts as a failed extraction, and the "~" folder stays
                        // until the next attempt clears it.
                        val moved = succeeded && temporary.renameTo(destination)
                        mainHandler.post {
                            if (isFinished) return@post
                            if (moved) succeed() else fail(IOException("Extraction of ${edition.id} failed"))
                        }
                    }
                })
                .execute()
        }

        private fun succeed() {
            // Added before finish, so that code told of the end already sees the edition as on
            // disk.
            onDiskEditionsProvider.add(edition)
            finish(null)
            progressListener.editionDidDownload(edition)
        }

        private fun fail(error: Throwable) {
            // Extraction and download errors that arrive after a cancel are dropped here.
            if (isFinished) {
                return
            }
            finish(error)
            progressListener.editionDidFailDownload(edition, error)
            // The order is downloadDidEnd, then the progress listener, then the error handler.
            errorHandler.onError(edition, error)
        }

        override fun cancel() {
            if (isFinished) {
                return
            }
            // The listener is detached first, so the canceled download reports no further progress
            // or failure.
            issueDownload?.setListener(null)
            issueDownload?.cancel()
            // Ends with no error. A cancel during extraction does not stop the extractor, but its
            // result is dropped.
            finish(null)
            progressListener.editionDownloadCanceled(edition)
        }

        private fun finish(error: Throwable?) {
            // Set before the listeners run, so a listener that cancels this task gets a no-op. The
            // removal lets download start this id again.
            isFinished = true
            downloads.remove(edition.id)
            listener.downloadDidEnd(edition, error)
        }
    }
}
