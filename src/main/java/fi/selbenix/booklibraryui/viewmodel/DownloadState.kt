/*
 * Describes a download as not started, in progress with an integer progress value, or finished.
 */
package fi.selbenix.booklibraryui.viewmodel

sealed class DownloadState() {
    object NotDownloaded : DownloadState()
    data class Downloading(val progress: Int) : DownloadState()
    object Downloaded : DownloadState()
}
