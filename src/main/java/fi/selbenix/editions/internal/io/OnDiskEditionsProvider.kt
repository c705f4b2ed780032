package fi.selbenix.editions.internal.io

import android.content.Context
import fi.selbenix.common.Helpers
import fi.selbenix.common.StorageOption
import fi.selbenix.editions.Edition
import fi.selbenix.editions.internal.util.DataStorage
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor

/**
 * The editions downloaded to disk: one folder per edition, named by its id, in
 * [DataStorage.issuesDir]. The list is read from disk by [refresh] and kept up to date by
 * [add] and [delete].
 */
internal class OnDiskEditionsProvider(
    private val context: Context,
    private val mainExecutor: Executor,
    private val fsExecutor: Executor,
    private val storage: StorageOption,
) {
    @Volatile
    private var editions: Map<UUID, Edition> = emptyMap()

    fun editions(): Collection<Edition> = editions.values

    fun contains(id: UUID): Boolean = editions.containsKey(id)

    fun issueDirectory(id: UUID): File? = DataStorage.issuesDir(context, storage)?.let { File(it, id.toString()) }

    suspend fun refresh() {
        editions = withContext(fsExecutor.asCoroutineDispatcher()) { readFromDisk() }
    }

    /** Called once the edition's folder is complete. */
    @Synchronized
    fun add(edition: Edition) {
        editions = editions + (edition.id to edition)
    }

    /** Removes the edition's folder on the file-system executor; completion runs on the main executor. */
    fun delete(id: UUID, completion: () -> Unit) {
        synchronized(this) {
            editions = editions - id
        }
        fsExecutor.execute {
            issueDirectory(id)?.takeIf { it.exists() }?.let { Helpers.deleteDirectory(it) }
            mainExecutor.execute(completion)
        }
    }

    private fun readFromDisk(): Map<UUID, Edition> =
        DataStorage.issuesDir(context, storage)
            ?.listFiles { file -> file.isDirectory }
            ?.mapNotNull { dir -> runCatching { UUID.fromString(dir.name) }.getOrNull() }
            ?.associateWith { Edition(it) }
            ?: emptyMap()
}
