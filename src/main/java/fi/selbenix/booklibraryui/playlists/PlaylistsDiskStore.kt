/*
 * Keeps one JSON file per playlist in a single directory and exposes reads, writes and deletes as
 * Singles. Each operation starts from Single.just, switches to the background scheduler before the
 * file access in map, and switches back, so subscribers observe results on mainScheduler. Files
 * are named after the playlist guid. Saving a playlist whose guid already has a file overwrites
 * that file, and read rebuilds the guid-keyed map from whatever files are present.
 */
package fi.selbenix.booklibraryui.playlists

import com.google.gson.Gson
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncDateDeserializerFactory
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncDateSerializer
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import io.reactivex.Scheduler
import io.reactivex.Single
import java.io.File
import java.util.Date

class PlaylistsDiskStore(
    private val playlistsDirectory: File,
    gson: Gson,
    private val mainScheduler: Scheduler,
    private val backgroundScheduler: Scheduler
) {
    /**
     * A private copy of the injected Gson with this store's own Date adapters, so stored dates do
     * not depend on how the caller's Gson handles them.
     */
    private val gson: Gson

    init {
        val builder = gson.newBuilder()
        // Dates are written with ReadingListSyncDateSerializer and read with the adapter from
        // ReadingListSyncDateDeserializerFactory, so reads and writes in this store use the same
        // date handling.
        builder.registerTypeAdapter(Date::class.java, ReadingListSyncDateSerializer())
        builder.registerTypeAdapter(Date::class.java, ReadingListSyncDateDeserializerFactory.create())
        this.gson = builder.create()
    }

    fun read(): Single<Map<Guid, PlaylistResponse>> =
        Single
            .just(playlistsDirectory)
            .observeOn(backgroundScheduler)
            .map {
                // listFiles() returns null when the directory does not exist or cannot be listed;
                // orEmpty turns that into an empty array, so read emits an empty map before
                // anything has been saved.
                val playlistFiles = playlistsDirectory.listFiles().orEmpty()
                playlistFiles.mapNotNull {
                    // A file that fails to load or parse is logged and skipped, so one bad file
                    // does not fail the whole read; a null parse result is dropped by mapNotNull
                    // as well.
                    try {
                        gson.fromJson(Helpers.loadStringFromDisk(it), PlaylistResponse::class.java)
                    } catch (error: Throwable) {
                        Log.warn(error)
                        null
                    }
                }.let(::mapPlaylistsByGuid)
            }
            .observeOn(mainScheduler)

    fun save(playlist: PlaylistResponse): Single<PlaylistResponse> =
        Single
            .just(playlist)
            .observeOn(backgroundScheduler)
            .map {
                // Turns a false result into an error, so the Single fails rather than emitting a
                // playlist that was not written.
                if (!savePlaylist(it)) throw Exception("could not save playlist")
                it
            }
            .observeOn(mainScheduler)

    fun save(playlists: PlaylistsResponse): Single<Map<Guid, PlaylistResponse>> =
        Single
            .just(playlists)
            .observeOn(backgroundScheduler)
            .map {
                // `all` stops at the first playlist that fails to save, so later playlists in the
                // list are not attempted; the outcome is only logged.
                val saveSuccess = it.playlists.all { playlist ->
                    savePlaylist(playlist)
                }
                if (saveSuccess) {
                    Log.debug { "Playlists saved successfully" }
                } else {
                    Log.warn { "Errors saving playlists" }
                }

                // The emitted map is built from the input response, so it lists every playlist
                // passed in, whether or not each one reached disk.
                mapPlaylistsByGuid(it.playlists)
            }
            .observeOn(mainScheduler)

    /**
     * Emits File.delete's result, which is false when no file exists for that guid.
     */
    fun delete(playlistId: Guid): Single<Boolean> =
        Single
            .just(playlistId)
            .observeOn(backgroundScheduler)
            .map { playlistFile(it).delete() }
            .observeOn(mainScheduler)

    /**
     * Removes the whole playlists directory; the next save recreates it through savePlaylist.
     */
    fun clear(): Single<Boolean> =
        Single
            .just(playlistsDirectory)
            .observeOn(backgroundScheduler)
            .map(Helpers::deleteDirectory)
            .observeOn(mainScheduler)

    /**
     * associateBy keeps the last playlist for a duplicated guid.
     */
    private fun mapPlaylistsByGuid(playlists: List<PlaylistResponse>) =
        playlists.associateBy { it.guid }

    private fun savePlaylist(playlist: PlaylistResponse): Boolean {
        // The exists() check comes first because mkdirs returns false for a directory that is
        // already there.
        if (!playlistsDirectory.exists() && !playlistsDirectory.mkdirs()) {
            Log.error { "Could not create playlists dir" }
            return false
        }
        return Helpers.saveStringToDisk(playlistFile(playlist.guid), gson.toJson(playlist))
    }

    /**
     * The guid's toString is the file name, so delete and overwrite hit exactly the file that save
     * wrote for that guid.
     */
    private fun playlistFile(playlistId: Guid) =
        File(playlistsDirectory, "${playlistId}.json")

}
