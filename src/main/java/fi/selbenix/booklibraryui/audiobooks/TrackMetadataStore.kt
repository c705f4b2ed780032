/*
 * Stores tracks and albums as one JSON file per item, in two separate directories. load reads both
 * directories on the calling thread and rebuilds a TrackLibraryMetadata, skipping any file that
 * fails to read or decode. The save and delete methods queue their disk work on backgroundExecutor
 * and return at once, so a load started right after them may not see their changes.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import java.io.File
import java.util.concurrent.Executor
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TrackMetadataStore(
    private val trackMetadataContentsDirectory: File,
    private val albumMetadataContentsDirectory: File,
    private val backgroundExecutor: Executor,
    private val jsonSerialization: Json
) {
    @Suppress("TooGenericExceptionCaught")
    fun load(): TrackLibraryMetadata {
        // load does blocking directory and file I/O, so callers must run it on a worker thread.
        Assertions.assertNotMainThread()
        // If a directory cannot be created, only a warning is logged; listFiles then returns null
        // and the loop below sees no files.
        if (!trackMetadataContentsDirectory.exists() && !trackMetadataContentsDirectory.mkdirs()) {
            Log.warn { "Could not create track metadata dir." }
        }
        if (!albumMetadataContentsDirectory.exists() && !albumMetadataContentsDirectory.mkdirs()) {
            Log.warn { "Could not create album metadata dir." }
        }
        val tracks = mutableMapOf<Guid, Track>()
        for (file in trackMetadataContentsDirectory.listFiles()?.iterator() ?: emptyList<File>().iterator()) {
            val trackMetadata = try {
                // A null result from loadStringFromDisk throws here through !!, so the catch skips
                // that file just as it skips a decode error.
                val json = Helpers.loadStringFromDisk(file)!!
                jsonSerialization.decodeFromString<TrackMetadata>(json)
            } catch (e: Exception) {
                Log.warn(e)
                continue
            }
            // The map key is the Guid inside the JSON, not the file name; if two files hold the
            // same Guid, the one listed later wins.
            tracks[trackMetadata.track.guid] = trackMetadata.track
        }

        val albums = mutableMapOf<Guid, Album>()
        for (file in albumMetadataContentsDirectory.listFiles()?.iterator() ?: emptyList<File>().iterator()) {
            val albumMetadata = try {
                val json = Helpers.loadStringFromDisk(file)!!
                jsonSerialization.decodeFromString<AlbumMetadata>(json)
            } catch (e: Exception) {
                Log.warn(e)
                continue
            }
            albums[albumMetadata.album.guid] = albumMetadata.album
        }

        return TrackLibraryMetadata(tracks, albums)
    }

    /**
     * Each track is written to its own Guid-named file, replacing any earlier record for it.
     */
    fun save(tracks: List<Track>) = backgroundExecutor.execute {
        for (track in tracks) {
            val trackMetadata = TrackMetadata(track)
            val json = jsonSerialization.encodeToString(trackMetadata)
            Helpers.saveStringToDisk(trackMetadataFile(track.guid), json)
        }
    }

    fun save(album: Album) = backgroundExecutor.execute {
        val albumMetadata = AlbumMetadata(album)
        val json = jsonSerialization.encodeToString(albumMetadata)
        Helpers.saveStringToDisk(albumMetadataFile(album.guid), json)
    }

    fun deleteTracks(trackGuids: List<Guid>) = backgroundExecutor.execute {
        for (trackGuid in trackGuids) {
            val file = trackMetadataFile(trackGuid)
            // A failed delete, including for a file that does not exist, is only logged.
            if (!file.delete()) {
                Log.warn { "Could not delete: $file" }
            }
        }
    }

    fun deleteAlbum(albumGuid: Guid) = backgroundExecutor.execute {
        val file = albumMetadataFile(albumGuid)
        if (!file.delete()) {
            Log.warn { "Could not delete: $file" }
        }
    }

    private fun trackMetadataFile(trackGuid: Guid) = File(trackMetadataContentsDirectory, "$trackGuid.json")

    private fun albumMetadataFile(albumGuid: Guid) = File(albumMetadataContentsDirectory, "$albumGuid.json")
}
