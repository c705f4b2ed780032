package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.audiobooks.Position

/**
 * Progress of an item from its e-book and audiobook positions, from 0 to 1. The further of the two
 * formats counts; a completed item counts as 1.
 */
class BookProgress(
    epubPosition: PositionMarker?,
    audiobookPosition: Position?,
    isCompleted: Boolean,
) {
    val progress: Double = combinedProgress(epubPosition, audiobookPosition, isCompleted) ?: 0.0

    companion object {
        /**
         * Null when the item is not completed and has no position in either format.
         */
        fun combinedProgress(epubPosition: PositionMarker?, audiobookPosition: Position?, anyCompleted: Boolean): Double? {
            if (anyCompleted) {
                return 1.0
            }
            return listOfNotNull(epubPosition?.progress, audiobookPosition?.progress).maxOrNull()
        }

        /**
         * An item is being read when it has a position and is not completed.
         */
        fun isCurrentlyReading(progress: Double?, anyCompleted: Boolean): Boolean =
            !anyCompleted && progress != null
    }
}
