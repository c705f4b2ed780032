/*
 * Holds an immutable snapshot of position sync state: server state, the user key, device keys per
 * user, local positions per content id and positions queued for upload. Derived properties build
 * the upload list and strip local positions already matched by a queued upload. The query
 * functions read the server's content positions and tell this device apart by the device key
 * stored under the current user key.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.audiobooks.Position as AudiobookPosition
import fi.selbenix.booklibraryui.books.PositionMarker
import java.util.Date
import java.util.UUID

data class PositionSyncState(
    val serverState: ServerState? = null,
    val userKey: String? = null,
    val deviceKeys: Map<String, String> = emptyMap(),
    val localPositions: Map<UUID, Position> = emptyMap(),
    val localPositionsWaitingForUpload: List<UploadablePosition> = emptyList(),
    val hasScheduledUpload: Boolean = false,
    val previousUpload: Long? = null
) {
    /**
     * Looks up the device key stored under the current user key; it is null when there is no user
     * or no entry for that user.
     */
    val currentDeviceKey: String?
        get() {
            return userKey?.let {
                deviceKeys[userKey]
            }
        }

    /**
     * Each local entry becomes up to two uploadable items, one for audio and one for epub. For
     * example, a UUID that has both yields items for (uuid, AUDIO) and (uuid, EPUB). The list is
     * empty unless both the user key and the device key are present.
     */
    private val uploadableLocalPositions: List<UploadablePosition>
        get() {
            val userKey = userKey ?: return emptyList()
            val currentDeviceKey = currentDeviceKey ?: return emptyList()

            return localPositions.flatMap {
                val positions = mutableListOf<UploadablePosition>()

                it.value.audio?.let { audio ->
                    positions += UploadablePosition(
                        currentDeviceKey,
                        ServerContentId(it.key, MediaType.AUDIO),
                        Position(audio = audio),
                        userKey
                    )
                }

                it.value.epub?.let { epub ->
                    positions += UploadablePosition(
                        currentDeviceKey,
                        ServerContentId(it.key, MediaType.EPUB),
                        Position(epub = epub),
                        userKey
                    )
                }

                positions
            }
        }

    /**
     * distinctBy keeps the first occurrence. Because queued items come first, a queued position
     * wins over a fresh local one with the same content id.
     */
    val allPositionsForUpload: List<UploadablePosition>
        get() = (localPositionsWaitingForUpload + uploadableLocalPositions).distinctBy { it.contentId }

    /**
     * For each queued upload, the matching local audio or epub is cleared only when it is equal to
     * the queued one, so a local position that changed after queuing survives. For example, if
     * local holds audio A and epub E and the queue holds audio A, only epub E remains. An entry is
     * removed once both parts are cleared.
     */
    val localPositionsWithUploadedRemoved: Map<UUID, Position>
        get() {
            val remainingLocalPositions = localPositions.toMutableMap()

            localPositionsWaitingForUpload.forEach {
                // A queued item with no local entry for its id is skipped.
                val localPosition = remainingLocalPositions[it.contentId.id] ?: return@forEach

                var remainingAudio = localPosition.audio
                var remainingEpub = localPosition.epub

                val remoteAudio = it.position.audio
                localPosition.audio?.let {
                    if (remoteAudio != null && it == remoteAudio) {
                        remainingAudio = null
                    }
                }

                val remoteEpub = it.position.epub
                localPosition.epub?.let {
                    if (remoteEpub != null && it == remoteEpub) {
                        remainingEpub = null
                    }
                }

                if (remainingAudio != null || remainingEpub != null) {
                    remainingLocalPositions[it.contentId.id] = Position(
                        epub = remainingEpub,
                        audio = remainingAudio
                    )
                } else {
                    remainingLocalPositions.remove(it.contentId.id)
                }
            }

            return remainingLocalPositions
        }

    /**
     * Takes the newest other-device entry that has audio and returns its position, or null if none
     * remain.
     */
    fun latestAudioPositionOnOtherDevice(contentId: UUID): AudiobookPosition? {
        return contentPositionsOnOtherDevices(contentId, MediaType.AUDIO).mapNotNull {
            it.position.audio
        }.firstOrNull()?.position
    }

    fun latestAudioPositionOnThisDevice(contentId: UUID): AudiobookPosition? {
        val deviceKey = currentDeviceKey ?: return null
        val serverState = serverState ?: return null

        // Keeps entries from this device for (contentId, AUDIO) and sorts them newest first. The
        // first entry that carries audio wins.
        return serverState.contentPositions?.positions?.filter {
            it.deviceKey == deviceKey && it.serverContentId == ServerContentId(contentId, MediaType.AUDIO)
        }?.sortedByDescending { it.time }?.mapNotNull {
            it.position.audio?.position
        }?.firstOrNull()
    }

    fun latestReadingPositionOnOtherDevice(contentId: UUID): PositionMarker? {
        return contentPositionsOnOtherDevices(contentId, MediaType.EPUB).mapNotNull {
            it.position.epub
        }.firstOrNull()?.positionMarker
    }

    fun latestReadingPositionOnThisDevice(contentId: UUID): PositionMarker? {
        val deviceKey = currentDeviceKey ?: return null
        val serverState = serverState ?: return null

        return serverState.contentPositions?.positions?.filter {
            it.deviceKey == deviceKey && it.serverContentId == ServerContentId(contentId, MediaType.EPUB)
        }?.sortedByDescending { it.time }?.mapNotNull {
            it.position.epub?.positionMarker
        }?.firstOrNull()
    }

    /**
     * Entries for this content and media type are split into two groups. The entry from the
     * current device is remembered and excluded; if there are several, the last one in list order
     * is kept. Other-device entries survive only if they are strictly newer than it, and the
     * result is sorted newest first. For example, if this device is at t=100 and others are at 50
     * and 150, only 150 is returned.
     */
    private fun contentPositionsOnOtherDevices(contentId: UUID, mediaType: MediaType): List<ContentPosition> {
        val contentPositions = serverState?.contentPositions ?: return emptyList()

        val currentDeviceKey = currentDeviceKey
        var currentReadingPosition: ContentPosition? = null

        val otherDeviceContentPositions = contentPositions.positions.filter {
            if (it.serverContentId == ServerContentId(contentId, mediaType)) {
                if (it.deviceKey == currentDeviceKey) {
                    currentReadingPosition = it
                    false
                } else {
                    true
                }
            } else {
                false
            }
        }

        return otherDeviceContentPositions.filter {
            // When this device has no entry, Date(0) is the threshold, so every other-device entry
            // with a time after the epoch passes.
            it.time > (currentReadingPosition?.time ?: Date(0))
        }.sortedByDescending { it.time }
    }
}
