/*
 * Downloads cover images into a local directory and names each file by a hash of its URL, so each
 * URL maps to one file. fetchCoverImage returns the file at once if it already exists. Otherwise
 * it queues one download of a height-scaled image into a temp file and renames it into place on a
 * 2xx status. Every caller asking for the same URL shares the pending Single until that download
 * completes.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.common.urldownload.URLDownload
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.net.URL

class CoverImageStore(
    context: Context,
    private val coverImageDirectory: File,
    private val downloadTempDirectory: File,
    private val downloadQueue: IUrlDownloadQueue
) {

    /**
     * Height bound passed to the scaled image URL; the width is passed as 0.
     */
    private val maxCoverHeight = context.resources.getDimension(R.dimen.audiobooksMaxCoverHeight).toInt()

    /**
     * Pending downloads keyed by URL string. An entry is removed when its download completes, so a
     * URL that failed can be fetched again.
     */
    private val activeDownloads: MutableMap<String, Single<File>> = mutableMapOf()

    init {
        if (!coverImageDirectory.exists()) {
            if (!coverImageDirectory.mkdirs()) {
                Log.warn { "Could not create cover image dir: $coverImageDirectory" }
            }
        }
    }

    /**
     * Null when the directory cannot be listed.
     */
    fun allCoverImageFiles(): Array<File>? = coverImageDirectory.listFiles()
    fun coverImageFile(url: URL): File = File(coverImageDirectory, Helpers.sha256Hash(url.toString()))
    // used when cleaning up old cover image names
    fun legacyCoverImageFile(guid: Guid): File = File(coverImageDirectory, guid.toString())

    fun isCoverDownloaded(url: URL): Boolean = coverImageFile(url).exists()

    fun fetchCoverImage(url: URL): Single<File> =
        if (isCoverDownloaded(url)) {
            Single.just(coverImageFile(url))
        } else {
            val activeDownload = activeDownloads[url.toString()]
            // A SingleSubject replays its result, so callers who join a pending download still
            // receive it.
            activeDownload ?: run {
                val scaledImageUrl = ScaledImageUrlProvider.scaledImageUrl(url.toString(), 0, maxCoverHeight, scale = 1)
                val destinationFile = coverImageFile(url)
                // Downloading to a temp file in another directory keeps a partial download from
                // being taken as a finished cover by isCoverDownloaded.
                val tempFile = File(downloadTempDirectory, "${destinationFile.name}.coverdownload")

                val subject = SingleSubject.create<File>()
                val download = downloadQueue.urlDownloadFactory.downloadToFile(
                    URL(scaledImageUrl),
                    tempFile
                )
                download.setListener(
                    object : URLDownload.Listener() {
                        override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                            activeDownloads.remove(url.toString())

                            if (!success) {
                                subject.failSubject(e, destinationFile)
                                return
                            }

                            // Any 2xx status counts as success. Other codes fail even when the
                            // transfer itself succeeded.
                            if ((download.httpStatusCode / 100) == 2) {
                                // Removes an existing file first, because renameTo may fail when
                                // the target already exists.
                                if (destinationFile.exists() && !destinationFile.delete()) {
                                    Log.warn { "Could not delete existing destination file: $destinationFile" }
                                }
                                if (!tempFile.renameTo(destinationFile)) {
                                    val message = "Could not move downloaded file ($tempFile) to destination file: $destinationFile"
                                    Log.warn { message }
                                    subject.onError(Exception(message))
                                }
                                subject.onSuccess(destinationFile)
                            } else {
                                subject.failSubject(e, destinationFile)
                            }
                        }
                    }
                )

                downloadQueue.queueDownload(download)
                activeDownloads[url.toString()] = subject
                subject
            }
        }

    private fun SingleSubject<File>.failSubject(error: Exception?, destinationFile: File) {
        // Falls back to a generic error naming the destination when the download reported no
        // exception.
        onError(error ?: Exception("Download failed: $destinationFile"))
    }
}
