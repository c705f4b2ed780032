/*
 * Derives a file name from a URL's last path segment. It drops any query part and falls back to
 * "file" when the URL ends with a slash or has no slash.
 */
package fi.selbenix.booklibraryui.audiobooks

import java.net.URL

internal fun URL.getFilename(): String {
    val filenameAndExtension =
        this.toString().let { // ignore an eventual query part
            val queryDelimiterPos = it.indexOf('?')
            return@let if (queryDelimiterPos > 0) it.substring(0, queryDelimiterPos) else it
        }.let { // extract the last element of the URL
            if (it.endsWith("/")) {
                "file"
            } else {
                val slashPos = it.lastIndexOf('/')
                return@let if (slashPos + 1 > 0) it.substring(slashPos + 1) else "file"
            }
        }

    val filename: String
    val extension: String?
    filenameAndExtension.split('.', limit = 2).let {
        filename = it[0]
        extension = it.getOrNull(1)?.let { ".$it" }
    }

    return "$filename${extension ?: ""}"
}
