/*
 * Holds the in-memory catalogue of tracks and albums, backed by a metadata store, and routes
 * download, cancel, delete and license-renewal requests to the offline track manager. load() runs
 * first on a worker thread: it replaces both maps from the metadata store, prunes cover images,
 * then seeds download states. Writes update the map and persist through the metadata store
 * together. Download states come from TrackStates, whose change stream is re-exposed as
 * trackStateChanged.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.RichieErrorReporting
import io.reactivex.Observable
import io.reactivex.Single

class TrackStore internal constructor(
    private val trackStates: TrackStates,
    private val metadataStore: TrackMetadataStore,
    private val coverImageStore: CoverImageStore,
    private val offlineTrackManager: OfflineTrackManager,
    private val forceLicenseRenewalListener: Observable<Guid>,
) {
    private var tracks: MutableMap<Guid, Track> = mutableMapOf()
    private var albums: MutableMap<Guid, Album> = mutableMapOf()
    val trackStateChanged: Observable<Guid> = trackStates.stateChanged

    init {
        // Each guid from the renewal listener triggers license renewal for the downloaded tracks
        // that share an album with that track.
        forceLicenseRenewalListener.subscribeBy { guid ->
            forceRenewOfflineLicenses(guid)
        }.ignoreDisposable()
    }

    @WorkerThread
    fun load() {
        Assertions.assertNotMainThread()

        val metadata = metadataStore.load()
        this.tracks = metadata.tracks.toMutableMap()
        this.albums = metadata.albums.toMutableMap()
        coverImageStore.removeUnusedCovers(metadata)
        // Runs after the maps are set, so the guid list reflects the loaded tracks; TrackStates
        // ignores any call after its first.
        trackStates.loadStates(tracks.values.map { it.guid })
    }

    fun track(guid: Guid): Track? = tracks[guid]

    fun album(guid: Guid): Album? = albums[guid]

    fun allAlbums(): List<Album> = albums.values.toList()

    fun state(trackGuid: Guid): TrackState = trackStates.state(trackGuid)

    fun progress(tracks: List<Guid>): CurrentValueObservable<DownloadProgress> =
        progress(trackStore = this, tracks)

    /**
     * Returns true only when at least one known track is in None or Failed state; unknown guids
     * are dropped, and queued, downloading or downloaded tracks are skipped. Example: with three
     * guids, one unknown, one Downloaded and one Failed, only the Failed track is sent.
     */
    fun downloadTracks(id: String, trackGuids: List<Guid>, token: String?): Boolean {
        val tracks = trackGuids.mapNotNull { track(it) }
        val tracksToDownload =
            tracks.filter { state(it.guid) is TrackState.None || state(it.guid) is TrackState.Failed }

        if (tracksToDownload.isNotEmpty()) {
            offlineTrackManager.download(id, tracksToDownload, token)
            return true
        }

        return false
    }

    fun cancelAlbumDownload(albumGuid: Guid) {
        val album = album(albumGuid)
        if (album == null) {
            Log.warn { "No album found with guid: $albumGuid" }
            return
        }
        // Cancels the download registered under the album guid as its id, then deletes the album's
        // tracks that are still Queued or Downloading.
        offlineTrackManager.cancelDownload(albumGuid.toString())
        cancelTrackDownloads(album.trackGuids)
    }

    fun delete(albumGuid: Guid) {
        // Album metadata is deleted before the in-memory lookup, so the store is asked to delete
        // it even when the album is unknown here.
        metadataStore.deleteAlbum(albumGuid = albumGuid)
        val album = albums.remove(albumGuid)
        if (album == null) {
            Log.warn { "Album not found: $albumGuid" }
            return
        }
        delete(albumGuid, album.trackGuids)
    }

    fun delete(albumGuid: Guid, trackGuids: List<Guid>) {
        val tracksToDelete = mutableListOf<Track>()
        val updatedTracks = mutableListOf<Track>()

        for (guid in trackGuids) {
            val track = track(guid)
            if (track == null) {
                Log.warn { "No track found for id: $guid" }
                continue
            }

            // A track shared by albums A and B loses only A here; it is deleted only when no album
            // refers to it.
            val updatedAlbumGuids = track.albumGuids.minus(albumGuid)
            if (updatedAlbumGuids.isEmpty()) {
                // No album references to the track left -> delete the track
                tracksToDelete.add(track)
            } else {
                // Update the album guids referenced by the track
                updatedTracks.add(track.copy(baseAlbumGuids = updatedAlbumGuids))
            }
        }

        tracksToDelete.forEach { this.tracks.remove(it.guid) }

        if (updatedTracks.isNotEmpty()) {
            updateTracks(updatedTracks)
        }

        // Offline files and metadata are removed only for tracks with no album left; surviving
        // tracks were already re-saved by updateTracks.
        offlineTrackManager.delete(tracksToDelete)
        metadataStore.deleteTracks(tracksToDelete.map { it.guid })
    }

    @AnyThread
    fun setTracks(tracks: List<Track>): List<Track> {
        val updatedTracks = tracks.map { track ->
            val existingTrack = track(track.guid)

            // Album references are merged rather than replaced: an existing track in album A, set
            // again with only B, is saved with A plus B.
            if (existingTrack != null && !track.albumGuids.containsAll(existingTrack.albumGuids)) {
                track.copy(baseAlbumGuids = existingTrack.albumGuids + track.albumGuids)
            } else {
                track
            }
        }

        updateTracks(updatedTracks)
        return updatedTracks
    }

    @AnyThread
    fun setAlbum(album: Album): Album {
        updateAlbum(album)
        return album
    }

    @AnyThread
    private fun cancelTrackDownloads(trackGuids: List<Guid>) {
        // Completed downloads are left alone; only tracks still Queued or Downloading and known to
        // the store are passed for deletion.
        val tracksToDelete = trackGuids.filter { state(it) is TrackState.Queued || state(it) is TrackState.Downloading }
        val tracks = tracksToDelete.mapNotNull { track(it) }
        offlineTrackManager.delete(tracks)
    }

    @AnyThread
    private fun updateTracks(tracks: List<Track>) {
        tracks.forEach { this.tracks[it.guid] = it }
        metadataStore.save(tracks)
    }

    @AnyThread
    private fun updateAlbum(album: Album) {
        albums[album.guid] = album
        metadataStore.save(album)
    }

    @AnyThread
    private fun forceRenewOfflineLicenses(trackGuid: Guid) {
        RichieErrorReporting.addBreadcrumb("Renewing license for all albums associated with track: $trackGuid")
        val track = track(trackGuid) ?: return

        val tracksToRenew = mutableListOf<Track>()
        // Gathers the known tracks of every album this track belongs to; a track in several of
        // those albums is added once per album.
        for (albumGuid in track.albumGuids) {
            tracksToRenew.addAll(
                album(albumGuid)?.trackGuids?.mapNotNull { track(it) } ?: listOf()
            )
        }

        // Only Downloaded tracks are renewed, and the result is subscribed with no handlers.
        forceRenewLicenses(tracksToRenew.filter { state(it.guid) is TrackState.Downloaded }).subscribeBy()
    }

    private fun forceRenewLicenses(tracks: List<Track>): Single<Unit> {
        return offlineTrackManager.forceRenewLicenses(tracks)
    }
}
