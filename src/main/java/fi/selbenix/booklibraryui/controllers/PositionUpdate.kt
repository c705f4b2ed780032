/*
 * Pairs a position callback, given the item guid, an optional marker and the current position,
 * with a continuous-updates flag.
 */
package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.common.Guid

data class PositionUpdate(
    val continuousUpdates: Boolean,
    val callback: (guid: Guid, positionMarker: PositionMarker?, currentPosition: Position?) -> Unit
)
