/*
 * Keeps a JSON object that maps guid strings to playback positions and mirrors it to one file.
 * loadPositions must run off the main thread before any other call, since every read and write
 * goes through the lateinit positions object. Reads and writes are queued on the file-system
 * executor, and read results reach their callbacks on the main-thread executor. Each write
 * rewrites the whole file.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import java.io.File
import java.util.Locale
import java.util.concurrent.Executor
import org.json.JSONException
import org.json.JSONObject

class PlayingPositionPersister(
    private val file: File,
    private val mainThreadExecutor: Executor,
    private val fileSystemExecutor: Executor
) {
    /**
     * Unset until loadPositions runs; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var positions: JSONObject
    
    fun loadPositions() {
        Assertions.assertNotMainThread()
        // When loadJsonObject yields null, it starts from an empty object and writes it out at
        // once, so the file exists from then on.
        positions = Helpers.loadJsonObject(file) ?: JSONObject().also {
            Helpers.saveStringToDisk(file, it.toString())
        }
    }
    
    fun readStoredPosition(guidString: String, completion: (Position?) -> Unit) {
        Log.verbose { "Reading position for guid: $guidString" }
        fileSystemExecutor.execute {
            // Running on the file-system executor satisfies position()'s off-main-thread
            // assertion. The callback fires on the main-thread executor, with null when no valid
            // entry exists.
            val storedPosition = position(guidString)
            mainThreadExecutor.execute {
                completion(storedPosition)
            }
        }
    }
    
    fun readStoredPositions(guids: List<Guid>, completion: (Map<Guid, Position>) -> Unit) {
        Log.verbose { "Reading positions for multiple guids, count: ${guids.size}" }
        fileSystemExecutor.execute {
            val map = mutableMapOf<Guid, Position>()
            // Guids with no stored or no readable position are left out, so the map can be smaller
            // than the list; an empty list gives an empty map.
            guids.forEach { guid ->
                position(guid.toString())?.let { map[guid] = it }
            }
            mainThreadExecutor.execute {
                completion(map)
            }
        }
    }
    
    fun storePosition(guid: Guid, position: Position) {
        Log.verbose {
            "Saving file index ${position.fileIndex} position in file ${position.positionInFile} (progress: ${String.format(
                Locale.ROOT, "%.2f", position.progress
            )}) guid: ${guid}"
        }
        fileSystemExecutor.execute {
            try {
                // Replaces any earlier entry for this guid. When jsonFromPosition returns null,
                // nothing is written.
                jsonFromPosition(position) ?.let {
                    positions.put(guid.toString(), it)
                    val string = positions.toString()
                    Helpers.saveStringToDisk(file, string)
                }
            } catch (e: Exception) {
                Log.error(e)
            }
        }
    }
    
    fun removePosition(guid: Guid) {
        Log.verbose { "Removing position for guid: $guid" }
        fileSystemExecutor.execute {
            try {
                // Removing an absent guid leaves the object unchanged, but the file is still
                // rewritten.
                positions.remove(guid.toString())
                val string = positions.toString()
                Helpers.saveStringToDisk(file, string)
            } catch (e: Exception) {
                Log.warn(e)
            }
        }
    }
    
    private fun position(guidString: String): Position? {
        Assertions.assertNotMainThread()
        return try {
            // optJSONObject returns null for a missing key or a non-object value, and
            // positionFromJson turns that into a null position.
            positionFromJson(positions.optJSONObject(guidString))
        } catch (e: Exception) {
            Log.error(e)
            null
        }
    }
    
    companion object {
        /**
         * fileIndex and positionInFile are required, and a missing or non-numeric value yields
         * null, while a missing progress defaults to 0.0. For example,
         * {"fileIndex":2,"positionInFile":1500} gives Position(2, 1500, 0.0).
         */
        private fun positionFromJson(positionJson: JSONObject?): Position? {
            positionJson ?: return null
            return try {
                Position(
                    positionJson.getInt("fileIndex"),
                    positionJson.getLong("positionInFile"),
                    positionJson.optDouble("progress", 0.0)
                )
            } catch (e: JSONException) {
                Log.error(e)
                null
            }
        }
        
        /**
         * JSONObject.put throws JSONException for NaN or infinite doubles, so a NaN progress makes
         * this return null and the store is skipped.
         */
        private fun jsonFromPosition(position: Position): JSONObject? {
            return try {
                JSONObject().also {
                    it.put("fileIndex", position.fileIndex)
                    it.put("positionInFile", position.positionInFile)
                    it.put("progress", position.progress)
                }
            } catch (e: JSONException) {
                Log.error(e)
                null
            }
        }
    }
}
