package fi.selbenix.booklibraryui.audiobooks

/**
 * Whether a position of an audiobook can be played, and if so its offset in milliseconds from
 * the start of the book.
 */
sealed class PositionPlaybackInfo

class PositionPlaybackAvailable(val totalDuration: Long) : PositionPlaybackInfo()

object PositionPlaybackNotAvailable : PositionPlaybackInfo()
