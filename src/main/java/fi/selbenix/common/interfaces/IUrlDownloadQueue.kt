package fi.selbenix.common.interfaces

import fi.selbenix.common.urldownload.URLDownload

/**
 * Runs queued downloads; each reports to its listener when it ends.
 */
interface IUrlDownloadQueue {
    val urlDownloadFactory: UrlDownloadFactory

    fun queueDownload(download: URLDownload)
}
