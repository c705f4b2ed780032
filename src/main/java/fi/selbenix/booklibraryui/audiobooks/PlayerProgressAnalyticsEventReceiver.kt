/*
 * Counts progress events for one audiobook guid and calls logProgress on every tenth, leaving all
 * other callbacks empty.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid

class PlayerProgressAnalyticsEventReceiver(private val guid: Guid, private val logProgress: () -> Unit) : PlayerAnalyticsEventListener {
    private var counter = 0

    override fun onDidStartPlayback(guid: Guid, trackGuid: Guid?, startTime: Int) {
    }

    override fun onPlaybackDidProgress(guid: Guid, trackGuid: Guid?, time: Int) {
        // Events for other guids neither count nor reset the counter.
        if (guid != this.guid) {
            return
        }

        // The counter resets after each log, so 25 matching events call logProgress twice and
        // leave counter at 5.
        counter++
        if (counter >= 10) {
            logProgress()
            counter = 0
        }
    }

    override fun onDidEndPlayback(guid: Guid, trackGuid: Guid?, endTime: Int) {
    }

    override fun onDidStartTrackPlayback(trackGuid: Guid, startTime: Int) {
    }

    override fun onTrackPlaybackDidProgress(trackGuid: Guid, time: Int) {
    }

    override fun onDidEndTrackPlayback(trackGuid: Guid, endTime: Int) {
    }
}
