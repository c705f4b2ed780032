/*
 * Pairs a Position with a Long time value.
 */
package fi.selbenix.booklibraryui.audiobooks

data class PositionAndTime(val position: Position, val time: Long)
