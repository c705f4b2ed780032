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
 * Creates dir and its parents where missing; false, and logged, when it still is no directory.
 * mkdirs comes first: a folder that another thread makes between a check and mkdirs makes mkdirs
 * report false, so the check follows it.
 */
fun ensureDirExists(dir: File): Boolean {
    if (dir.mkdirs() || dir.isDirectory) return true
    Log.warn { "Could not create directory $dir" }
    return false
}
