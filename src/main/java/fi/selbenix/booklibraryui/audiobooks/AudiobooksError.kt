package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import java.net.URL

/**
 * Playback failures that are reported with their details.
 */
sealed class AudiobooksError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /**
     * The player was replaced by a newer prepare before it became usable.
     */
    object PlayerNotUsable : AudiobooksError("Player is no longer usable")

    class BadHttpStatus(val url: URL, val statusCode: Int) : AudiobooksError("HTTP status $statusCode from $url")

    class BadResponse(val url: URL, val response: String, val statusCode: Int, val exception: Exception? = null) :
        AudiobooksError("Bad response with status $statusCode from $url", exception)

    class TrackNotFound(val trackGuid: Guid) : AudiobooksError("Track $trackGuid not found")
}
