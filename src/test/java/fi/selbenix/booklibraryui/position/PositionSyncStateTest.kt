/*
 * Unit tests for values that PositionSyncState derives from its fields. They cover which
 * server-stored audio position counts as the latest for this device or for another device, and
 * which local positions are uploaded or kept after an upload. All positions are for one content
 * UUID. Device identity comes from deviceKeys, which maps the user key "user" to the device key
 * "this".
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.audiobooks.Position as AudiobookPosition
import java.util.Date
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PositionSyncStateTest {
    private val content = UUID.fromString("00000000-0000-4000-8000-000000000001")
    private val audioId = ServerContentId(content, MediaType.AUDIO)

    /**
     * Builds an audio position whose millisecond value is progress times 1000, e.g. 0.3 becomes
     * AudiobookPosition(0, 300, 0.3).
     */
    private fun audio(progress: Double) = AudioPosition(AudiobookPosition(0, (progress * 1000).toLong(), progress))

    /**
     * The time is in epoch milliseconds; the tests compare positions only by these small relative
     * values.
     */
    private fun serverPosition(device: String, time: Long, progress: Double) =
        ContentPosition(device, audioId, Date(time), Position(audio = audio(progress)))

    private fun state(vararg positions: ContentPosition) = PositionSyncState(
        serverState = ServerState(ContentPositions(positions.toList()), "etag"),
        userKey = "user",
        deviceKeys = mapOf("user" to "this"),
    )

    @Test
    fun otherDevicePositionCountsOnlyWhenNewerThanThisDevice() {
        // This device is at 2000; the other device has entries at 1000 and 3000. Only the 3000
        // entry is newer than this device's, so the other device's latest is 0.3, and this
        // device's own is 0.2.
        val newer = state(
            serverPosition("this", 2000, 0.2),
            serverPosition("other", 1000, 0.1),
            serverPosition("other", 3000, 0.3),
        )
        assertEquals(0.3, newer.latestAudioPositionOnOtherDevice(content)!!.progress, 0.0)
        assertEquals(0.2, newer.latestAudioPositionOnThisDevice(content)!!.progress, 0.0)

        val older = state(serverPosition("this", 2000, 0.2), serverPosition("other", 1000, 0.1))
        // The other device's only entry (1000) is older than this device's (2000), so no
        // other-device position is reported.
        assertNull(older.latestAudioPositionOnOtherDevice(content))
    }

    @Test
    fun uploadPrefersQueuedPositionsAndKeepsPositionsChangedSinceQueueing() {
        val queued = UploadablePosition("this", audioId, Position(audio = audio(0.1)), "user")
        val base = PositionSyncState(
            userKey = "user",
            deviceKeys = mapOf("user" to "this"),
            localPositions = mapOf(content to Position(audio = audio(0.5))),
            localPositionsWaitingForUpload = listOf(queued),
        )
        // When something is queued, allPositionsForUpload returns exactly the queued list and does
        // not add the newer local 0.5.
        assertEquals(listOf(queued), base.allPositionsForUpload)
        // The local position moved on after the upload was queued, so it stays for the next upload.
        assertEquals(mapOf(content to Position(audio = audio(0.5))), base.localPositionsWithUploadedRemoved)

        val unchanged = base.copy(localPositions = mapOf(content to Position(audio = audio(0.1))))
        // The local position equals the queued 0.1, so it counts as already uploaded and is
        // removed.
        assertEquals(emptyMap<UUID, Position>(), unchanged.localPositionsWithUploadedRemoved)

        // Without a device key for the user nothing can be uploaded.
        assertEquals(emptyList<UploadablePosition>(), base.copy(deviceKeys = emptyMap(), localPositionsWaitingForUpload = emptyList()).allPositionsForUpload)
    }
}
