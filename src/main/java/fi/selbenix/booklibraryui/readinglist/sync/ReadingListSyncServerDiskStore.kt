/*
 * Keeps the last known server reading list in one file. read loads and parses it on the background
 * executor and completes the returned Single on the main executor. save serializes and writes on
 * the background executor without reporting completion.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import com.google.gson.Gson
import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.common.Helpers
import fi.selbenix.common.Optional
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.util.Date
import java.util.concurrent.Executor

class ReadingListSyncServerDiskStore(private val itemsFile: File,
                                     gson: Gson,
                                     private val backgroundExecutor: Executor,
                                     private val mainExecutor: Executor
) {

    private val gson: Gson

    init {
        this.gson = gson.newBuilder()
            .registerTypeAdapter(Date::class.java, ReadingListSyncDateSerializer())
            .registerTypeAdapter(Date::class.java, ReadingListSyncDateDeserializerFactory.create())
            .create()
    }

    fun read(): Single<Optional<ReadingList>> {
        val result = SingleSubject.create<Optional<ReadingList>>()
        backgroundExecutor.execute {
            val string = Helpers.loadStringFromDisk(itemsFile)
            val readingList = try {
                gson.fromJson(string, ReadingList::class.java)
            } catch (ex: Exception) {
                // Any parse failure counts as having no stored list, so the Optional comes back
                // empty rather than the Single failing.
                null
            }

            mainExecutor.execute {
                result.onSuccess(Optional(value = readingList))
            }
        }
        return result
    }

    /**
     * Saves are queued on the background executor, so their order on disk follows that executor's
     * ordering.
     */
    fun save(readingList: ReadingList) {
        backgroundExecutor.execute {
            val string = gson.toJson(readingList)
            Helpers.saveStringToDisk(itemsFile, string)
        }
    }
}
