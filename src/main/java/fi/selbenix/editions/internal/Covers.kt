package fi.selbenix.editions.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionCoverProvider
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

/**
 * Decides which editions' covers survive a cache purge.
 */
internal interface KeepInCachePolicy {
    /** Called once before each purge. */
    fun prepare()
    fun keepInCache(id: UUID): Boolean
}

/**
 * Edition covers on disk, one file per edition named by its id.
 */
internal class EditionsCoverCache(private val directory: File) {
    private fun file(edition: Edition) = File(directory, edition.id.toString())

    fun coverSizeForEdition(edition: Edition): IntSize? {
        val file = file(edition).takeIf { it.exists() } ?: return null
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        return if (options.outWidth > 0 && options.outHeight > 0) IntSize(options.outWidth, options.outHeight) else null
    }

    fun coverForEdition(edition: Edition): Bitmap? =
        file(edition).takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.path) }

    fun coverBytesForEdition(edition: Edition): ByteArray? =
        file(edition).takeIf { it.exists() }?.readBytes()

    /** Written beside and renamed, so a reader never sees half a cover. */
    fun saveCoverForEdition(edition: Edition, bytes: ByteArray) {
        directory.mkdirs()
        val part = File(directory, "${edition.id}.part")
        part.writeBytes(bytes)
        part.renameTo(file(edition))
    }

    /** Deletes every file that is not the cover of an edition to keep. */
    fun purge(keep: (UUID) -> Boolean) {
        directory.listFiles()?.forEach { file ->
            val id = runCatching { UUID.fromString(file.name) }.getOrNull()
            if (id == null || !keep(id)) {
                file.delete()
            }
        }
    }
}

/**
 * The editions' cover cache, in the app's cache directory.
 */
internal class EditionCoverProviderImpl(
    private val urlDownloadQueue: IUrlDownloadQueue,
    applicationContext: Context,
    private val isInternetConnectionAvailable: () -> Boolean,
    private val keepInCachePolicy: KeepInCachePolicy,
) : EditionCoverProvider {
    private val cache = EditionsCoverCache(File(applicationContext.cacheDir, "editions-covers"))

    /** Keeps only the covers that the policy keeps. */
    suspend fun purgeCache() {
        keepInCachePolicy.prepare()
        withContext(CoroutineContexts.fs) {
            cache.purge(keepInCachePolicy::keepInCache)
        }
    }
}
