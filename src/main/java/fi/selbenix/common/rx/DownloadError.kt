package fi.selbenix.common.rx

import java.net.URL

/**
 * A download from url that did not complete.
 */
class DownloadError(val url: URL, cause: Throwable?) : Exception("Download failed: $url", cause)
