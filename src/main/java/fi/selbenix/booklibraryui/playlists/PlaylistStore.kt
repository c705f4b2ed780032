/*
 * Keeps an in-memory map of playlists keyed by Guid, filled from disk by load() and kept in step
 * with the server, the local audiobook layer and the disk copy. Every write (refresh, create,
 * edit, delete) chains after localPlaylistsLoaded, which load() sets once the disk read ends. Each
 * write then goes to the network first, then audiobooksGateway, then diskStore, and only last
 * replaces or patches the map and pushes Unit on didUpdate. These chains sit in disposeBag through
 * subscribeWhileRunning, so clear() can cancel them before it wipes the map, the disk and the
 * network ETag.
 */
package fi.selbenix.booklibraryui.playlists

import android.content.Context
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.onErrorIfNotDisposed
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject
import java.net.URL

class PlaylistStore internal constructor(
    private val networking: PlaylistsNetworking,
    private val diskStore: PlaylistsDiskStore,
    private val audiobooksGateway: PlaylistsAudiobooksGateway,
) {
    /**
     * Set to true in load()'s doFinally on success and on failure alike, so a failed disk read
     * still releases the writes that chain after its single.
     */
    private val localPlaylistsLoaded = ProviderSingleWrapper<Boolean>()

    /**
     * All access to [playlists] should happen on a single thread.
     */
    private var playlists: MutableMap<Guid, PlaylistResponse> = mutableMapOf()

    /**
     * Emit Unit on every change in [playlists]
     */
    private val didUpdateSubject = PublishSubject.create<Unit>()
    /**
     * Backed by a PublishSubject, so subscribers only get changes made after they subscribe and
     * must read allPlaylists() for the current state.
     */
    val didUpdate: Observable<Unit> get() = didUpdateSubject

    /**
     * Holds only chains started through subscribeWhileRunning; clear() empties it, which disposes
     * every chain still in flight so none of them writes into the wiped map.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Subscribes and keeps the subscription in disposeBag only while it runs, so clear() still
     * cancels a chain in flight and finished chains are not kept.
     */
    private fun <T : Any> Single<T>.subscribeWhileRunning(onError: (Throwable) -> Unit, onSuccess: (T) -> Unit) {
        // Assigned only after subscribeBy returns; if the chain ends synchronously inside it,
        // doFinally sees null here and removes nothing.
        var running: Disposable? = null
        val disposable = doFinally { running?.let { disposeBag.remove(it) } }
            .subscribeBy(onError = onError, onSuccess = onSuccess)
        running = disposable
        disposeBag.add(disposable)
        // A chain that already finished while subscribing is not kept.
        if (disposable.isDisposed) disposeBag.remove(disposable)
    }

    fun updatePrefixUrl(prefixUrl: URL) {
        networking.updatePrefixUrl(prefixUrl)
    }

    /**
     * Reads the stored map and lets audiobooksGateway check it against local audiobooks before
     * replacing the map. Because doFinally sits upstream of subscribeBy, the assignment runs
     * before localPlaylistsLoaded is set, so chains waiting on it see the loaded map. On a read or
     * verify failure the map stays as it was and only a warning is logged.
     */
    fun load() {
        diskStore.read()
            .flatMap { stored ->
                // Map stored playlists to local audiobooks before exposing them to the platform UI
                audiobooksGateway.verifyLocalPlaylists(stored)
                    .map { stored }
            }
            .doFinally { localPlaylistsLoaded.set(true) }
            .subscribeBy(
                onError = { Log.warn(it) },
                onSuccess = { stored ->
                    // Technically requires access from same thread as refresh()
                    playlists = stored.toMutableMap()
                }
            )
        // Ignore disposable, can't be cancelled
    }

    fun playlist(guid: Guid): PlaylistResponse? {
        return playlists[guid]
    }

    /**
     * Returns a copy of the current values in the map's insertion order, so later changes to the
     * map do not reach the caller's list.
     */
    fun allPlaylists(): List<PlaylistResponse> {
        return playlists.values.toList()
    }

    /**
     * Returns a SingleSubject that the chain below completes, so the work starts at once even if
     * nobody subscribes, and disposing the returned Single does not stop it; only clear() cancels
     * it through disposeBag.
     */
    fun refresh(forceFullRefresh: Boolean = false): Single<Unit> {
        val resultSubject = SingleSubject.create<Unit>()
        localPlaylistsLoaded.single
            .flatMap { networking.allPlaylists(forceFullRefresh) }
            .flatMap { playlistsResponse ->
                // Map results to local audiobooks before exposing them to the platform UI
                playlistsResponse.value?.let { playlistsResponse2 ->
                    audiobooksGateway.verifyPlaylists(playlistsResponse2.playlists, playlists.values.toList())
                        .map { playlistsResponse }
                } ?: Single.just(playlistsResponse)
            }
            .flatMap { playlistsResponse ->
                // Keep the current playlists when the response has no value
                playlistsResponse.value?.let { diskStore.save(it) }
                    ?: Single.just(playlists)
            }
            .flatMap {
                // Deletes the disk copy of every playlist the new map dropped. Example: old keys
                // A, B, C and new keys B, C, D give one delete, for A; the zip waits for it and
                // then emits the new map. When the response had no value, the new map is the
                // current one, so this list is empty.
                val playlistsIdsToDelete =
                    playlists.keys.minus(it.keys).map { deletedId -> diskStore.delete(deletedId) }
                // Guarded because Single.zip over an empty list signals NoSuchElementException
                // instead of emitting.
                if (playlistsIdsToDelete.isNotEmpty()) {
                    Single.zip(playlistsIdsToDelete) { _ -> it }
                } else {
                    Single.just(it)
                }
            }
            .subscribeWhileRunning(
                onError = { error ->
                    Log.error(error)
                    resultSubject.onError(error)
                },
                onSuccess = {
                    // Technically requires access from same thread as load()

                    playlists = it.toMutableMap()
                    didUpdateSubject.onNext(Unit)
                    resultSubject.onSuccess(Unit)
                }
            )
        return resultSubject
    }

    /**
     * Deferred with Single.create, so nothing is sent until a subscriber arrives, and each
     * subscriber triggers its own server create. The inner chain lives in disposeBag rather than
     * in the caller's subscription; the IfNotDisposed calls drop the result when the caller has
     * already gone.
     */
    fun createPlaylist(edit: PlaylistEdit): Single<PlaylistResponse> {
        return Single.create<PlaylistResponse> { resultSingle ->
            localPlaylistsLoaded.single
                .flatMap { networking.createPlaylist(edit) }
                .flatMap { playlistResponse ->
                    audiobooksGateway.createPlaylist(playlistResponse)
                        .map { playlistResponse }
                }
                .flatMap { response ->
                    diskStore.save(response)
                }
                .map {
                    // Technically requires access from same thread as refresh()
                    // Should run on that thread
                    playlists[it.guid] = it
                    // Emitted inside map, so didUpdate listeners see the new entry before the
                    // caller's onSuccess runs.
                    didUpdateSubject.onNext(Unit)

                    it
                }
                .subscribeWhileRunning(
                    onError = { resultSingle.onErrorIfNotDisposed(it) },
                    onSuccess = { resultSingle.onSuccessIfNotDisposed(it) }
                )
        }
    }

    /**
     * Same pipeline as createPlaylist, except that the server step is editPlaylistWithRetry and
     * the gateway is told about an edit.
     */
    fun editPlaylist(playlistId: Guid, edit: PlaylistEdit): Single<PlaylistResponse> {
        return Single.create<PlaylistResponse> { resultSingle ->
            localPlaylistsLoaded.single
                .flatMap {
                    // May resolve with a newly created playlist when the full refresh shows this
                    // one is gone; the steps below key on the response's guid, not on playlistId.
                    editPlaylistWithRetry(playlistId, edit)
                }
                .flatMap { response ->
                    audiobooksGateway.editPlaylist(response)
                        .map { response }
                }
                .flatMap { response ->
                    diskStore.save(response)
                }
                .map {
                    // Technically requires access from same thread as refresh()
                    // Should run on that thread
                    playlists[it.guid] = it
                    didUpdateSubject.onNext(Unit)

                    it
                }
                .subscribeWhileRunning(
                    onError = { resultSingle.onErrorIfNotDisposed(it) },
                    onSuccess = { resultSingle.onSuccessIfNotDisposed(it) }
                )
        }
    }

    /**
     * Local copies are removed only after the server delete succeeds; if any step fails, the later
     * steps are skipped, so the gateway, disk and map can be left at different points. The result
     * is the Unit returned by the last map.
     */
    fun deletePlaylist(playlistId: Guid): Single<Unit> {
        return Single.create<Unit> { resultSingle ->
            localPlaylistsLoaded.single
                .flatMap {
                    networking.deletePlaylist(playlistId)
                }
                .flatMap {
                    audiobooksGateway.deletePlaylist(playlistId)
                }
                .flatMap {
                    diskStore.delete(playlistId)
                }
                .map {
                    playlists.remove(playlistId)
                }
                .map {
                    didUpdateSubject.onNext(Unit)
                }
                .subscribeWhileRunning(
                    onError = { resultSingle.onErrorIfNotDisposed(it) },
                    onSuccess = { resultSingle.onSuccessIfNotDisposed(it) }
                )
        }
    }

    fun clear() {
        // The keys are read before the map is reset below; this gateway call is subscribed outside
        // disposeBag, so disposeBag.clear() does not cancel it.
        audiobooksGateway.deletePlaylists(playlists.keys.toList())
            .subscribeBy {
                Log.debug { "Playlist audiobooks deleted" }
            }
        playlists = mutableMapOf()
        // Cancels in-flight refresh and write chains, so their success handlers cannot refill the
        // map after it was reset above.
        disposeBag.clear()
        diskStore.clear()
        networking.clearEtag()
        // Listeners see an empty list after this.
        didUpdateSubject.onNext(Unit)
    }

    fun openPlaylist(
        context: Context,
        playlistId: Guid,
        playIfNotPlaying: Boolean,
        position: Position? = null,
    ): Single<PlaylistOpeningPolicy> {
        // Looks the playlist up in the in-memory map only; an unknown id resolves to
        // OpeningFailure without reaching audiobooksGateway.
        val playlist = playlist(playlistId)
            ?: return Single.just(PlaylistOpeningPolicy.OpeningFailure)

        return audiobooksGateway.openPlaylist(context, playlist, playIfNotPlaying, position)
    }

    fun existingPlayer(
        playlistId: Guid,
    ): AudiobookPlayer? {
        // This lookup, like downloadState, audiobookEvents and download below, goes straight to
        // audiobooksGateway by id, with no check against the map, unlike openPlaylist.
        return audiobooksGateway.existingPlayer(playlistId)
    }

    fun downloadState(
        playlistId: Guid,
    ): PlaylistDownloadState? {
        return audiobooksGateway.downloadState(playlistId)
    }

    fun audiobookEvents(
        playlistId: Guid,
    ): Observable<Audiobook.Event>? {
        return audiobooksGateway.audiobookEvents(playlistId)
    }

    fun download(playlistId: Guid, token: String): DownloadStartResult {
        return audiobooksGateway.download(playlistId, token)
    }

    /**
     * @param allowRetry If failed with error 400, this enables doing a full refresh from server
     * once and then retry editing the playlist again. As the playlist might have been deleted
     * or renamed already.
     */
    private fun editPlaylistWithRetry(
        playlistId: Guid,
        edit: PlaylistEdit,
        allowRetry: Boolean = true,
    ): Single<PlaylistResponse> {
        // Recursion is at most one level deep: the retry passes allowRetry = false, so a second
        // 400 fails the edit.
        return Single.create<PlaylistResponse> { resultSingle ->
            networking.editPlaylist(playlistId, edit)
                .subscribeBy(
                    onError = { error ->
                        if (allowRetry &&
                            error is TokenProviderDownload.UnknownException &&
                            error.httpStatusCode == 400
                        ) {
                            // The forced refresh replaces the map before onSuccess runs, so the
                            // lookup below sees the server's current state. Example: an edit sent
                            // with previousRevision 3 fails with 400, the refresh shows revision
                            // 5, and the retry goes out with previousRevision 5.
                            refresh(forceFullRefresh = true).subscribeBy(
                                onError = { retryError ->
                                    resultSingle.onErrorIfNotDisposed(retryError)

                                },
                                onSuccess = {
                                    // Playlist can be deleted or renamed.
                                    // Check if it still exists after full refresh.
                                    playlists[playlistId]?.also { playlist ->
                                        val updatedEdit =
                                            edit.copy(previousRevision = playlist.revision)
                                        // When the refreshed map no longer has this id, the branch
                                        // below instead re-creates the playlist from the unchanged
                                        // edit; createPlaylist adds it to the map and emits
                                        // didUpdate itself.
                                        editPlaylistWithRetry(playlistId, updatedEdit, false)
                                            .subscribeBy(
                                                onError = { resultSingle.onErrorIfNotDisposed(it) },
                                                onSuccess = {
                                                    resultSingle.onSuccessIfNotDisposed(it)
                                                }
                                            )

                                    } ?: run {
                                        // Playlist was deleted, so create a new one
                                        createPlaylist(edit)
                                            .subscribeBy(
                                                onError = { resultSingle.onErrorIfNotDisposed(it) },
                                                onSuccess = {
                                                    resultSingle.onSuccessIfNotDisposed(it)
                                                }
                                            )
                                    }
                                }
                            )
                        } else {
                            // Errors other than a 400 UnknownException, and any error once the
                            // retry is used up, pass straight through.
                            resultSingle.onErrorIfNotDisposed(error)
                        }

                    },
                    onSuccess = { resultSingle.onSuccessIfNotDisposed(it) }
                )
        }
    }
}
