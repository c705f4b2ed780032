/*
 * Keeps local audiobook objects in step with playlist responses, and opens, downloads or deletes
 * them as music playlists. Each chain that reads or writes the library starts from the library's
 * loading-completed Single, so that work waits until audiobooks are loaded. verifyPlaylists sorts
 * the incoming playlists into three groups: those with no audiobook are created, those whose track
 * order differs are edited, and disk guids missing from the incoming list are deleted. It then
 * zips the three batches. Create and edit both fetch metadata once for the distinct track guids,
 * map every playlist track in order to item metadata, and then write it to the audiobook.
 */
package fi.selbenix.booklibraryui.playlists

import android.content.Context

import fi.selbenix.booklibraryui.BookOpening
import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.booklibraryui.LastAccessedStore
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookLibrary
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.ItemMetadata
import fi.selbenix.booklibraryui.audiobooks.Kind
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.extensions.onWillOpenPlaylist
import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.networking.NetworkStateProvider
import io.reactivex.Observable
import io.reactivex.Single

public class PlaylistsAudiobooksGateway (
    private val audiobookLibrary : AudiobookLibrary,
    private val trackMetadataNetworking: TrackMetadataNetworking,
    private val coverInfoProvider: CoverInfoProvider,
    private val lastAccessedStore: LastAccessedStore,
    private val bookOpening: BookOpening?,
    private val networkStateProvider: NetworkStateProvider
) {
    /**
     * Shared gate for the library operations below. Each chain flatMaps or maps from it, so that
     * lookups run only after loading completes.
     */
    private val audiobooksLoaded: Single<Unit> = audiobookLibrary.audiobookLoadingCompleted

    /**
     * No disk list is passed, so the delete batch is always empty and only creates and edits
     * happen here.
     */
    public fun verifyLocalPlaylists(
        playlists: Map<Guid, PlaylistResponse>
    ): Single<Unit> {
        return audiobooksLoaded
            .flatMap { verifyPlaylists(playlists = playlists.values.toList()) }
            .map { Unit }
    }

    public fun verifyPlaylists(
        playlists: List<PlaylistResponse>,
        playlistsOnDisk: List<PlaylistResponse> = emptyList()
    ): Single<Unit> {
        return audiobooksLoaded.flatMap {
            val playlistGuids = playlists.map { it.guid }
            val diskGuids = playlistsOnDisk.map { it.guid }
            // Disk guids that are absent from the incoming list are the ones to delete. For
            // example, incoming [A, B] and disk [B, C] give [C].
            val playlistGuidsOnDisk = diskGuids.filter { !playlistGuids.contains(it) }
            val playlistAudiobookPairs = mutableListOf<Pair<PlaylistResponse, Audiobook>>()
            val playlistsToCreate = mutableListOf<PlaylistResponse>()

            for (playlist in playlists) {
                val audiobook = audiobookLibrary.audiobook(playlist.guid)
                if (audiobook != null) {
                    // List equality depends on order, so a reordering alone causes an edit. An
                    // identical sequence of guids causes no work for that playlist.
                    if (audiobook.tracks.map { it.guid } != playlist.tracks) {
                        playlistAudiobookPairs.add(Pair(playlist, audiobook))
                    }
                } else {
                    playlistsToCreate.add(playlist)
                }
            }

            // zip subscribes to all three batches, and an error in any of them fails the combined
            // Single.
            Single.zip(createPlaylists(playlistsToCreate), editPlaylists(playlistAudiobookPairs), deletePlaylists(playlistGuidsOnDisk)) { _, _, _ -> Unit }
        }
    }

    public fun createPlaylist(playlist: PlaylistResponse): Single<Audiobook> {
        return audiobooksLoaded
            .map {
                // Duplicates are fetched only once. The later mapping still yields one item for
                // each playlist entry, repeats included.
                playlist.tracks.distinct()
            }
            .flatMap {
                trackMetadataNetworking.trackMetadata(it)
            }
            .map { audioItems ->
                val itemMetadataList = playlistItemMetadataFromAudioItems(playlist, audioItems)
                // Both a null from createAudiobook and a false from createMetadata become an error
                // in the returned Single.
                val audiobook = audiobookLibrary.createAudiobook(playlist.guid) ?: throw Exception("Could not create audiobook for playlist")
                val created = audiobook.createMetadata(
                    items = itemMetadataList,
                    version = playlist.revision,
                    title = playlist.title,
                    author = playlist.authorOrArtist ?: "",
                    coverUrl = coverInfoProvider.coverInfoForMetadata(playlist).url,
                    kind = Kind.MUSIC
                )

                if (!created) {
                    throw Exception("Could not create audiobook for playlist")
                }

                audiobook
            }
    }

    /**
     * If no audiobook exists yet, this creates one, so callers can use it as an upsert. The
     * created audiobook is then discarded by the trailing map.
     */
    public fun editPlaylist(playlist: PlaylistResponse): Single<Unit> {
        return audiobooksLoaded.flatMap {
            val audiobook = audiobookLibrary.audiobook(playlist.guid)

            if (audiobook != null) {
                editPlaylist(playlist, audiobook)
            } else {
                createPlaylist(playlist)
            }
        }.map { }
    }

    public fun deletePlaylist(playlistId: Guid): Single<Unit> {
        return audiobooksLoaded.map {
            audiobookLibrary.deleteAudiobook(playlistId)
        }
    }

    /**
     * An empty list returns Unit at once instead of zipping an empty list of sources.
     */
    public fun deletePlaylists(playlistIds: List<Guid>): Single<Unit> {
        return if (playlistIds.isNotEmpty()) {
            Single.zip(playlistIds.map { deletePlaylist(it) }) { Unit }
        } else {
            Single.just(Unit)
        }
    }

    public fun openPlaylist(
        context : Context,
        playlist : PlaylistResponse,
        playIfNotPlaying : Boolean,
        position : Position?
    ): Single<PlaylistOpeningPolicy> {
        val playlistId = playlist.guid
        // Both a missing audiobook and a missing intent fail before any side effect, such as the
        // last-access update, takes place.
        val audiobook = audiobookLibrary.audiobook(playlistId) ?: return Single.just(PlaylistOpeningPolicy.OpeningFailure)
        val playerActivityIntentAndPlayerConfig = audiobook.intentForPlayerActivity(
            context,
            position,
            playlist
        ) ?: return Single.just(PlaylistOpeningPolicy.OpeningFailure)

        // The access date is recorded as soon as an intent exists, even if the policy check later
        // denies opening.
        lastAccessedStore.setLastAccessDate(listOf(playlistId))

        val existingAudiobookPlayer = existingPlayer(playlistId)

        // A player that is already bound to this playlist bypasses the opening policy. With a
        // position, it is prepared at that position. Without one, it starts only if it is paused
        // and playIfNotPlaying is set.
        if (existingAudiobookPlayer != null && existingAudiobookPlayer.guid == playlistId) {
            if (position != null) {
                existingAudiobookPlayer.prepareForPlaybackAtPosition(position, true)
            } else {
                if (!existingAudiobookPlayer.isPlaying && playIfNotPlaying) {
                    existingAudiobookPlayer.togglePlay()
                }
            }
            context.startActivity(playerActivityIntentAndPlayerConfig)

            return Single.just(PlaylistOpeningPolicy.Success)
        }

        // Otherwise the policy decides. Only ALLOW starts the activity, and any other policy is
        // wrapped in PolicyFailure.
        return this.bookOpening(playlist).map { policy ->
            if (policy == BookOpeningPolicy.ALLOW) {
                context.startActivity(playerActivityIntentAndPlayerConfig)
                PlaylistOpeningPolicy.Success
            } else {
                PlaylistOpeningPolicy.PolicyFailure(policy)
            }
        }
    }

    /**
     * Returns null both when there is no audiobook and when the library has no player for it.
     */
    public fun existingPlayer(playlistId: Guid): AudiobookPlayer? {
        val audiobook = audiobookLibrary.audiobook(playlistId) ?: return null

        return if (audiobookLibrary.hasAudiobookPlayer(audiobook)) {
            audiobookLibrary.audiobookPlayer(audiobook)
        } else null
    }

    public fun downloadState(playlistId: Guid): PlaylistDownloadState? {
        val audiobook = audiobookLibrary.audiobook(playlistId)
        if (audiobook != null) {
            return PlaylistDownloadState(audiobook.diskState, audiobook.loadingState)
        }
        return null
    }

    public fun audiobookEvents(playlistId: Guid): Observable<Audiobook.Event>? {
        val audiobook = audiobookLibrary.audiobook(playlistId)
        return audiobook?.events
    }

    public fun download(playlistId: Guid, token: String): DownloadStartResult {
        val audiobook= audiobookLibrary.audiobook(playlistId) ?: return DownloadStartResult.AudiobookNotFoundError
        // Acts as a toggle. Fresh or undownloaded books start downloading.
        when (audiobook.diskState) {
            Audiobook.DiskState.CREATED,
            Audiobook.DiskState.UNDOWNLOADED -> {
                audiobook.startDownload(token)
                return DownloadStartResult.Started
            }
            Audiobook.DiskState.PARTIALLY_DOWNLOADED -> {
                // A null loadingState means nothing is in progress, so the download continues.
                // Otherwise the running load is stopped.
                if (audiobook.loadingState == null) {
                    audiobook.continueDownload(token)
                    return DownloadStartResult.Started
                } else {
                    audiobook.stopLoading(false)
                    return DownloadStartResult.Stopped
                }
            }
            Audiobook.DiskState.DOWNLOADED -> {
                return DownloadStartResult.Downloaded
            }
        }
    }

    /**
     * Each playlist is created independently, and the first failure fails the whole batch.
     */
    private fun createPlaylists(playlists: List<PlaylistResponse>): Single<Unit> {
        return audiobooksLoaded.flatMap {
            if (playlists.isNotEmpty()) {
                Single.zip(playlists.map { createPlaylist(it) }) { Unit }
            } else Single.just(Unit)
        }
    }

    private fun editPlaylists(
        playlistAudiobookPairs: MutableList<Pair<PlaylistResponse, Audiobook>>
    ): Single<Unit> {
        return audiobooksLoaded.flatMap {
            if (playlistAudiobookPairs.isNotEmpty()) {
                val singles = playlistAudiobookPairs.map {
                    editPlaylist(it.first, it.second)
                }
                Single.zip(singles) { Unit }
            } else Single.just(Unit)
        }
    }

    // Rebuilds the audiobook's metadata from the playlist's current tracks
    private fun editPlaylist(playlist: PlaylistResponse, audiobook: Audiobook): Single<Unit> {
        // Uses the same fetch-and-map steps as createPlaylist, but updates the existing audiobook
        // instead of creating one.
        return audiobooksLoaded
            .map { playlist.tracks.distinct() }
            .flatMap { trackMetadataNetworking.trackMetadata(it) }
            .map { audioItems ->
                val itemMetadataList = playlistItemMetadataFromAudioItems(playlist, audioItems)
                val updated = audiobook.updateMetadata(
                    items = itemMetadataList,
                    version = playlist.revision,
                    title = playlist.title,
                    author = playlist.authorOrArtist ?: "",
                    coverUrl = coverInfoProvider.coverInfoForMetadata(playlist).url,
                    kind = Kind.MUSIC
                )
                // A false result from updateMetadata is turned into an error in the Single.
                if (!updated) {
                    throw Exception("Could not update audiobook for playlist")
                }
            }.map { }
    }

    private fun playlistItemMetadataFromAudioItems(
        playlist: PlaylistResponse,
        audioItems: List<AudioItem>
    ): List<ItemMetadata> {
        // Produces one ItemMetadata per playlist track, in playlist order. first throws if the
        // fetched items lack a track guid, and the !! throws on a null asset. Inside the map
        // operators, either exception becomes the Single's error.
        return playlist.tracks.map { trackGuid ->
            val audioItem = audioItems.first { trackGuid == it.guid }
            ItemMetadata(
                title = audioItem.title,
                artist = audioItem.artist,
                guid = audioItem.guid,
                coverImageUrl = coverInfoProvider.coverInfoForTrack(trackGuid).url,
                audioAsset = audioItem.audioAsset!!
            )
        }
    }

    private fun bookOpening(playlist: PlaylistResponse): Single<BookOpeningPolicy> {
        // The default policy follows network availability, and the hook may override it. Without a
        // hook the result is ALLOW even when offline.
        val defaultPolicy = if (networkStateProvider.isInternetConnectionAvailable) {
            BookOpeningPolicy.ALLOW
        } else {
            BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NETWORK_ERROR)
        }
        return bookOpening?.onWillOpenPlaylist(playlist = playlist, currentPolicy = defaultPolicy) ?: Single.just(BookOpeningPolicy.ALLOW)
    }
}
