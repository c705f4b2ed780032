/*
 * Keeps LocalItem records as JSON files in one directory, one file per item named after its guid.
 * Disk work runs on a scheduler built from the background executor, and results come back on one
 * built from the main executor. load parses every file, returns the items whose ids are still
 * among the given ones, and deletes the files of the rest. save and delete subscribe themselves
 * and only log the outcome, so callers cannot wait on them or see a failure.
 */
package fi.selbenix.booklibraryui.library

import com.google.gson.Gson
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor

/**
 * A local data store for book information that can be used in case the shelf or any of its owned books has
 * just been deleted from the server.
 * Each item is stored as a JSON file named after its guid in [dataDirectory].
 */
class LocalItemStore(
    private val dataDirectory: File,
    private val gson: Gson,
    mainExecutor: Executor,
    backgroundExecutor: Executor,
) {
    private val mainScheduler: Scheduler = Schedulers.from(mainExecutor)
    private val backgroundScheduler: Scheduler = Schedulers.from(backgroundExecutor)

    fun load(epubIds: Collection<Guid>, audiobookIds: Collection<Guid>, editionsIds: Collection<UUID>): Single<List<LocalItem>> {
        return Single
            .just(Unit)
            .observeOn(backgroundScheduler)
            .map {
                (dataDirectory.listFiles()?.toList() ?: emptyList())
                    .mapNotNull { file ->
                        val itemJson = Helpers.loadStringFromDisk(file)
                        // A file that yields no string is skipped. JSON that fails to parse is
                        // logged and dropped, so one bad file does not fail the whole load.
                        itemJson?.let {
                            try {
                                gson.fromJson(it, LocalItem::class.java)
                            } catch (e: Throwable) {
                                Log.warn(e)
                                null
                            }
                        }
                    }
            }
            .map { items ->
                val availableItems = mutableListOf<LocalItem>()
                val itemsToDelete = mutableListOf<LocalItem>()

                items.forEach { item ->
                    if (item.guid in epubIds || item.guid in audiobookIds || item.editionsId in editionsIds) {
                        availableItems += item
                    } else {
                        itemsToDelete += item
                    }
                }

                // Items present on disk that are no longer available are removed
                deleteItems(itemsToDelete)

                availableItems.toList()
            }
            .observeOn(mainScheduler)
    }

    fun save(localItem: LocalItem) {
        Single
            .just(localItem)
            .observeOn(backgroundScheduler)
            .map { item ->
                val itemJson = gson.toJson(item)
                Helpers.saveStringToDisk(file(item.guid), itemJson)
            }
            .observeOn(mainScheduler)
            .subscribeBy(onSuccess = { success ->
                Log.debug { "Local item '$localItem' saved with success: $success" }
            })
    }

    fun delete(guid: Guid) {
        Single
            .just(guid)
            .observeOn(backgroundScheduler)
            .map { guid ->
                file(guid).delete()
            }
            .observeOn(mainScheduler)
            .subscribeBy(onSuccess = { success ->
                Log.debug { "Local item '$guid' deleted with success: $success" }
            })
    }

    private fun deleteItems(items: List<LocalItem>) {
        items
            .map { item ->
                file(item.guid)
            }
            .forEach { file ->
                file.delete()
            }
    }

    private fun file(guid: Guid): File {
        // save, delete and load's cleanup all use this path, so they agree on the same file name.
        return File(dataDirectory, "$guid.json")
    }
}
