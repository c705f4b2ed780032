package fi.selbenix.editions.internal.util

import android.content.Context
import fi.selbenix.common.StorageOption
import fi.selbenix.common.urldownload.ensureDirExists
import java.io.File

/**
 * Where the editions keep their files: under "editions" in the app's internal or external files
 * directory. Null when that storage is not available.
 */
internal object DataStorage {
    private fun baseDir(context: Context, storageOption: StorageOption): File? {
        val filesDir = when (storageOption) {
            StorageOption.INTERNAL -> context.filesDir
            StorageOption.EXTERNAL -> context.getExternalFilesDir(null)
        } ?: return null
        return File(filesDir, "editions")
    }

    private fun dir(context: Context, storageOption: StorageOption, name: String): File? =
        baseDir(context, storageOption)?.let { File(it, name) }?.takeIf { ensureDirExists(it) }

    fun catalogDatabaseDir(context: Context, storageOption: StorageOption): File? =
        dir(context, storageOption, "catalog")

    /** The legacy JSON catalog. */
    fun issuesJsonFile(context: Context, storageOption: StorageOption): File? =
        baseDir(context, storageOption)?.let { File(it, "issues.json") }

    /** One folder per downloaded edition, named by its id. */
    fun issuesDir(context: Context, storageOption: StorageOption): File? =
        dir(context, storageOption, "issues")
}
