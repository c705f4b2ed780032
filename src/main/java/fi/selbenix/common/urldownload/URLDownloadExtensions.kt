package fi.selbenix.common.urldownload

import fi.selbenix.common.Log
import java.io.File

fun URLDownload.setContentType(type: ContentType) {
    contentType = type.typeName
}

fun URLDownload.setAccept(type: ContentType) {
    setRequestHeader("Accept", type.typeName)
}

/**
 * Asks for the body only when it has changed since the response that gave etag; null asks
 * unconditionally.
 */
fun URLDownload.setIfNoneMatch(etag: String?) {
    setRequestHeader("If-None-Match", etag)
}

/**
 * Creates dir and its parents where missing; a failure is logged.
 */
fun ensureDirExists(dir: File) {
    if (!dir.isDirectory && !dir.mkdirs()) {
        Log.warn { "Could not create directory $dir" }
    }
}
