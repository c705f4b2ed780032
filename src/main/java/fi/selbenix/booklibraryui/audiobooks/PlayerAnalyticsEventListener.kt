/*
 * Callbacks for playback analytics. Album-level events take the album guid and an optional track
 * guid. Track-level events take only a non-null track guid. Each event has an Int time.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid

interface PlayerAnalyticsEventListener {
    fun onDidStartPlayback(guid: Guid, trackGuid: Guid?, startTime: Int)
    fun onPlaybackDidProgress(guid: Guid, trackGuid: Guid?, time: Int)
    fun onDidEndPlayback(guid: Guid, trackGuid: Guid?, endTime: Int)
    fun onDidStartTrackPlayback(trackGuid: Guid, startTime: Int)
    fun onTrackPlaybackDidProgress(trackGuid: Guid, time: Int)
    fun onDidEndTrackPlayback(trackGuid: Guid, endTime: Int)
}
