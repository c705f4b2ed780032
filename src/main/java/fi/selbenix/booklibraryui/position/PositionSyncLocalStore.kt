/*
 * Persists device keys per user and the server's content positions in two JSON files. Disk work
 * runs on the background scheduler and results come back on the main scheduler. Keys are read from
 * disk lazily, at most once, and then kept in memory through loadState. Each public method returns
 * an Effect that does its work only when it runs, and some of them feed a command back through the
 * callback.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.Gson
import fi.selbenix.common.Helpers
import fi.selbenix.common.reducerstore.Effect
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Executor

class PositionSyncLocalStore(
    backgroundExecutor: Executor,
    private val keysFile: File,
    private val contentPositionsFile: File,
    private val gson: Gson,
    mainExecutor: Executor
)
{
    private val mainScheduler: Scheduler = Schedulers.from(mainExecutor)
    private val backgroundScheduler: Scheduler = Schedulers.from(backgroundExecutor)
    /**
     * Moves from Initial to LoadStarted on the first read, and to Updated after any write or
     * reset.
     */
    private var loadState: LoadState = Initial

    fun readStoredKeys(): Effect<PositionSyncCommand>
    {
        return Effect { callback ->
            load().subscribe { data ->
                val keys = data?.deviceKeys ?: emptyMap()
                callback(UpdateWithStoredKeys(keys))
            }.ignoreDisposable()
        }
    }

    fun saveDeviceKey(userKey: String, deviceKey: String): Effect<PositionSyncCommand>
    {
        return Effect {
            load().subscribe { data ->
                val m = data?.deviceKeys?.toMutableMap() ?: mutableMapOf()
                m.put(userKey, deviceKey)
                val updated = StoredData(m)
                // Memory is updated before the disk write, so later loads see the new key without
                // reading the file again.
                loadState = Updated(updated)
                saveToDisk(updated)
            }.ignoreDisposable()
        }
    }

    fun loadContentPositions(): Effect<PositionSyncCommand>
    {
        return Effect { callback ->
            Single.fromCallable {
                val json = Helpers.loadStringFromDisk(contentPositionsFile)
                // The JSON is parsed as it is found on disk, with no fallback here.
                gson.fromJson(json, ContentPositions::class.java)
            }.subscribeOn(backgroundScheduler)
            .observeOn(mainScheduler)
            .subscribeBy { contentPositions ->
                val serverState = ServerState(contentPositions, null)
                callback(UpdateWithServerState(serverState, null))
            }
        }
    }

    fun saveContentPositions(json: String): Effect<PositionSyncCommand>
    {
        return Effect {
            Single.fromCallable {
                // The string is written without being parsed or validated.
                Helpers.saveStringToDisk(contentPositionsFile, json)
            }.subscribeOn(backgroundScheduler)
            .subscribeBy()
        }
    }

    fun removeLocalContent(): Effect<PositionSyncCommand>
    {
        return Effect {
            // Memory is reset first, so reads after this effect get empty data while the files are
            // still being deleted.
            loadState = Updated(emptyData)
            Single.fromCallable {
                keysFile.delete()
                contentPositionsFile.delete()
            }.subscribeOn(backgroundScheduler)
            .subscribeBy()
        }
    }


    private fun load(): Single<StoredData>
    {
        return when (val state = this.loadState)
        {
            // The Single is stored so that callers arriving during the load share a single disk
            // read.
            Initial -> loadFromDisk().also { this.loadState = LoadStarted(it) }
            is LoadStarted -> state.future
            is Updated -> Single.just(state.storedData)
        }
    }

    private fun loadFromDisk(): Single<StoredData>
    {
        return Single.fromCallable {
            val json = Helpers.loadStringFromDisk(keysFile)
            val data = try {
                gson.fromJson(json, StoredData::class.java)
            } catch (e: Exception) {
                null
            }
            // A parse exception or a null result falls back to emptyData.
            data ?: emptyData
        }.cache().subscribeOn(backgroundScheduler).observeOn(mainScheduler)
    }

    private fun saveToDisk(data: StoredData)
    {
        Single.fromCallable {
            val json = gson.toJson(data)
            Helpers.saveStringToDisk(keysFile, json)
        }.subscribeOn(backgroundScheduler)
        .subscribeBy()
    }
}
