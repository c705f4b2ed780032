/*
 * Wraps an e-book position marker; fromPositionMarker only calls the constructor.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.books.PositionMarker

data class EpubPosition(val positionMarker: PositionMarker) {
    companion object {
        fun fromPositionMarker(positionMarker: PositionMarker): EpubPosition = EpubPosition(positionMarker)
    }
}
