package fi.selbenix.booklibraryui.audiobooks

/**
 * A player error to show to the user.
 */
sealed class AudiobookPlayerError {
    class General(val exceptionMessage: String) : AudiobookPlayerError()
}
