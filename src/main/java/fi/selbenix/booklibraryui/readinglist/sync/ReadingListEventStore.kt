/*
 * Keeps a file-backed list of identified reading-list edits. It is loaded once on the background
 * executor and published on the main executor into events. Every public operation waits on
 * cachedEventsLoaded, which is set only after that first read. Edits arriving earlier are
 * therefore applied on top of the loaded file, not overwritten by it. Each change replaces events
 * and passes the new list to save, which writes JSON on the background executor.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import com.google.gson.Gson
import fi.selbenix.common.Helpers
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.util.Date
import java.util.concurrent.Executor

class ReadingListEventStore(private val eventsFile: File, gson: Gson, private val backgroundExecutor: Executor, private val mainExecutor: Executor) {
    private val cachedEventsLoaded = ProviderSingleWrapper<Boolean>()
    private var events: List<IdentifiedReadingListEdit> = listOf()

    /**
     * Copies the passed Gson and adds the Date adapters used for reading-list sync timestamps.
     */
    private val gson: Gson = gson.newBuilder()
            .registerTypeAdapter(Date::class.java, ReadingListSyncDateSerializer())
            .registerTypeAdapter(Date::class.java, ReadingListSyncDateDeserializerFactory.create())
            .create()

    init {
        read().subscribeBy {
            events = it

            cachedEventsLoaded.set(true)
        }
    }

    fun allEdits(newEdits: List<IdentifiedReadingListEdit>?): Single<List<IdentifiedReadingListEdit>> {
        val subject = SingleSubject.create<List<IdentifiedReadingListEdit>>()

        cachedEventsLoaded.get {
            // With new edits, keep only the last edit for each content guid and store the result.
            val result = if (newEdits != null) {
                // Reversing before distinctBy keeps the newest edit per guid and stores the result
                // newest first: events [A1, B1] plus new [A2] gives [A2, B1].
                events.plus(newEdits).reversed().distinctBy { it.edit.contentGuid }.let { events = it; save(it); it }
            } else events
            subject.onSuccess(result)
        }

        return subject
    }

    fun removeEdits(edits: List<IdentifiedReadingListEdit>) {
        cachedEventsLoaded.get {
            // minus compares whole data classes, identifier included, so only the exact edits
            // passed are dropped and a newer edit for the same guid survives.
            val newEvents = events.minus(edits)
            save(newEvents)
            events = newEvents
        }
    }

    fun clear() {
        cachedEventsLoaded.get {
            val newEvents: List<IdentifiedReadingListEdit> = listOf()
            save(newEvents)
            events = newEvents
        }
    }

    private fun read(): Single<List<IdentifiedReadingListEdit>> {
        val subject = SingleSubject.create<List<IdentifiedReadingListEdit>>()

        backgroundExecutor.execute {
            val serialized = Helpers.loadStringFromDisk(eventsFile)

            // Content that fails to parse gives null, which becomes an empty list, so the store
            // then starts empty.
            val read: IdentifiedReadingListEdits? = try {
                gson.fromJson(serialized, IdentifiedReadingListEdits::class.java)
            } catch (ex: Exception) {
                null
            }

            // The result is published on the main executor, so events is first assigned there.
            mainExecutor.execute {
                subject.onSuccess(read?.edits ?: listOf())
            }
        }

        return subject
    }

    private fun save(events: List<IdentifiedReadingListEdit>) {
        cachedEventsLoaded.get {
            backgroundExecutor.execute {
                val serialized = gson.toJson(IdentifiedReadingListEdits(events))
                Helpers.saveStringToDisk(eventsFile, serialized)
            }
        }
    }
}
