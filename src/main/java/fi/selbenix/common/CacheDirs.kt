package fi.selbenix.common

import android.content.Context
import android.os.StatFs
import java.io.File

private const val MIN_DISK_CACHE_SIZE = 5L * 1024 * 1024
private const val MAX_DISK_CACHE_SIZE = 50L * 1024 * 1024

/**
 * A named directory in the app's cache directory.
 */
fun cacheDir(context: Context, cacheDirName: String): File = File(context.cacheDir, cacheDirName)

/**
 * The directory that the image cache used before it moved to cacheDir(context, name).
 */
fun legacyCacheDir(context: Context): File = File(context.cacheDir, "picasso-cache")

/**
 * Two percent of the space on the directory's file system, kept between 5 and 50 MB.
 */
fun calculateDiskCacheSize(dir: File): Long {
    val size = try {
        val existing = generateSequence(dir) { it.parentFile }.firstOrNull { it.exists() } ?: dir
        val statFs = StatFs(existing.absolutePath)
        statFs.blockCountLong * statFs.blockSizeLong / 50
    } catch (e: IllegalArgumentException) {
        MIN_DISK_CACHE_SIZE
    }
    return size.coerceIn(MIN_DISK_CACHE_SIZE, MAX_DISK_CACHE_SIZE)
}
