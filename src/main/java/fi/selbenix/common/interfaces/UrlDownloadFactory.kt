package fi.selbenix.common.interfaces

import fi.selbenix.common.urldownload.URLDownload
import java.io.File
import java.net.URL

/**
 * Makes downloads, ready to be configured and queued.
 */
interface UrlDownloadFactory {
    fun downloadToMemory(url: URL): URLDownload

    fun downloadToFile(url: URL, file: File): URLDownload
}
