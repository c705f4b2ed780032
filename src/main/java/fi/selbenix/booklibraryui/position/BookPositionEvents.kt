/*
 * Two position payloads, each tying a GUID to either an audiobook position or an e-book position
 * marker.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.audiobooks.Position as AudiobookPosition
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.common.Guid

/**
 * Positions published by PositionEventBridge.
 */
data class BookAudioPosition(val guid: Guid, val position: AudiobookPosition)

data class BookEpubPosition(val guid: Guid, val position: PositionMarker)
