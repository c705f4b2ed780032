/*
 * Wraps an audiobook position; fromPosition does nothing beyond calling the constructor.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.audiobooks.Position as AudiobookPosition

data class AudioPosition(val position: AudiobookPosition) {
    companion object {
        fun fromPosition(position: AudiobookPosition): AudioPosition = AudioPosition(position)
    }
}
