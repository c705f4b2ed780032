package fi.selbenix.booklibraryui.books

import fi.selbenix.common.Guid
import io.reactivex.Observable

/**
 * The reading positions known through position sync, for the reader to offer or restore.
 * updatedObservable emits when they may have changed.
 */
interface SyncedReadingPositionProvider {
    fun latestReadingPositionOnOtherDevice(guid: Guid): PositionMarker?
    fun latestReadingPositionOnThisDevice(guid: Guid): PositionMarker?
    val updatedObservable: Observable<Unit>
}
