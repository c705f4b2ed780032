package fi.selbenix.booklibraryui.position

import java.util.Date
import java.util.UUID

/**
 * Request and response bodies of the position sync server. The JSON keys are the property names.
 */
data class ServerContentId(val id: UUID, val mediaType: MediaType)

data class UploadablePosition(
    val deviceKey: String,
    val contentId: ServerContentId,
    val position: Position,
    val userKey: String,
)

data class ContentPosition(
    val deviceKey: String,
    val serverContentId: ServerContentId,
    val time: Date,
    val position: Position,
)

data class ContentPositions(val positions: List<ContentPosition>)

/**
 * The parsed positions with the response text and its ETag.
 */
data class ContentPositionsResponse(val contentPositions: ContentPositions, val response: String, val etag: String?)

data class ServerState(val contentPositions: ContentPositions?, val etag: String?)

data class DeviceRegistrationRequest(val userId: String)

data class DeviceRegistrationResponse(val deviceKey: String)

data class UserRegistrationResponse(val userKey: String)
