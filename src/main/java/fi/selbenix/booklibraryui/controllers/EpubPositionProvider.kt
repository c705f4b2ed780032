/*
 * Adapts PositionSyncService to SyncedReadingPositionProvider by looking positions up by the
 * Guid's uuid, returning null for guids without one. It also signals when the server's epub
 * positions change.
 */
package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.books.SyncedReadingPositionProvider
import fi.selbenix.booklibraryui.position.PositionSyncService
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Guid
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class EpubPositionProvider(private val syncService: PositionSyncService) : SyncedReadingPositionProvider {
    override fun latestReadingPositionOnOtherDevice(guid: Guid): PositionMarker? =
        guid.uuid?.let {
            syncService.latestReadingPositionOnOtherDevice(it)
        }

    override fun latestReadingPositionOnThisDevice(guid: Guid): PositionMarker? =
        guid.uuid?.let {
            syncService.latestReadingPositionOnThisDevice(it)
        }

    /**
     * Emits only when the filtered list of epub-bearing server positions differs from the previous
     * one; a missing server state counts as an empty list. The 1 ms delay on the UI executor moves
     * delivery onto that executor.
     */
    override val updatedObservable: Observable<Unit> =
        syncService.stateObservable
            .map {
                it.serverState
                    ?.contentPositions
                    ?.positions
                    ?.filter { it.position.epub != null }
                    .orEmpty()
            }.distinctUntilChanged()
            .delay(1, TimeUnit.MILLISECONDS, Schedulers.from(ExecutorPool.uiExecutor))
            .map { Unit }
}
