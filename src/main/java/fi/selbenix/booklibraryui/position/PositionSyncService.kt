/*
 * Turns epub and audio position events from the event bridge into update commands on a reducer
 * store, and answers position queries from the store's current value. The init block subscribes to
 * both bridge streams. Their subscriptions are collected in one composite disposable, which
 * onDestroy releases before destroying the bridge. The other entry points (start, refresh,
 * uploadPositions, clearUserState) each send one command to the store. The lookup methods read the
 * current state synchronously. The "any device" variants prefer a position from this device over
 * one from another device.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.common.reducerstore.ReducerStore
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.net.URL
import java.util.UUID

class PositionSyncService(
    private val eventBridge: PositionEventBridge,
    private val store: ReducerStore<PositionSyncState, PositionSyncCommand>,
    val updateUrl: (URL) -> Unit
) {
    private val disposables = CompositeDisposable()

    /**
     * Each value the store emits is mapped to its `new` field, so subscribers see only the
     * resulting state.
     */
    val stateObservable: Observable<PositionSyncState> = store.valueObservable.map { it.new }

    init {
        // An event whose guid yields no uuid is dropped without sending any command.
        eventBridge.epubObservable.subscribeBy { event ->
            event.guid.uuid?.let { uuid ->
                val position = EpubPosition.fromPositionMarker(event.position)
                store.send(UpdateWithEpubPosition(uuid, position))
            }
        }.disposeIn(disposables)

        eventBridge.audioObservable.subscribeBy { event ->
            event.guid.uuid?.let { uuid ->
                val position = AudioPosition.fromPosition(event.position)
                store.send(UpdateWithAudioPosition(uuid, position))
            }
        }.disposeIn(disposables)
    }

    /**
     * Subscriptions are disposed before the bridge is torn down, so no further bridge events reach
     * the store after this call.
     */
    fun onDestroy() {
        disposables.dispose()
        eventBridge.onDestroy()
    }

    fun start() {
        store.send(LoadLocalStateAndRegisterUser)
    }

    fun refresh() {
        store.send(ReadFromServer)
    }

    fun uploadPositions() {
        store.send(UploadPositions)
    }

    fun clearUserState() {
        store.send(ClearUserState)
    }

    fun latestAudioPositionOnOtherDevice(contentId: UUID): Position? {
        return store.currentValue.latestAudioPositionOnOtherDevice(contentId)
    }

    fun latestAudioPositionOnThisDevice(contentId: UUID): Position? {
        return store.currentValue.latestAudioPositionOnThisDevice(contentId)
    }

    /**
     * This device's latest position is returned even if another device has a later one; the result
     * is null only when neither lookup finds a position.
     */
    fun latestAudioPositionOnAnyDevice(contentId: UUID): Position? {
        return latestAudioPositionOnThisDevice(contentId) ?: latestAudioPositionOnOtherDevice(contentId)
    }

    fun latestReadingPositionOnOtherDevice(contentId: UUID): PositionMarker? {
        return store.currentValue.latestReadingPositionOnOtherDevice(contentId)
    }

    fun latestReadingPositionOnThisDevice(contentId: UUID): PositionMarker? {
        return store.currentValue.latestReadingPositionOnThisDevice(contentId)
    }

    fun latestReadingPositionOnAnyDevice(contentId: UUID): PositionMarker? {
        return latestReadingPositionOnThisDevice(contentId) ?: latestReadingPositionOnOtherDevice(contentId)
    }
}
