/*
 * Publishes playback analytics events as in-process broadcasts through LocalBroadcastManager, with
 * one intent action per event kind. Every intent carries the album guid given at construction, the
 * time or position as an Int under one position extra, and the track guid when one is known. The
 * album-level methods send even with a null track guid and leave that extra out. The track-level
 * methods drop the event and log a warning instead. Progress events log at verbose level, and
 * start and end events log at debug level.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fi.selbenix.common.Log

class PlayerAnalyticsEventBroadcaster(context: Context, private val guidString: String) {
    private val localBroadcastManager = LocalBroadcastManager.getInstance(context)

    fun sendPlaybackStarted(startTime: Int, trackGuid: String?) {
        Log.debug { "Start time: $startTime" }
        sendBroadcast(startTime, trackGuid, "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.playbackStartedEvent")
    }

    fun sendPlaybackProgress(position: Int, trackGuid: String?) {
        Log.verbose { "Position: $position" }
        sendBroadcast(position, trackGuid, "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.playbackProgressEvent")
    }

    fun sendPlaybackEnded(endTime: Int, trackGuid: String?) {
        Log.debug { "End time: $endTime" }
        sendBroadcast(endTime, trackGuid, "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.playbackEndedEvent")
    }

    fun sendTrackPlaybackStarted(trackGuid: String?, startTime: Int) {
        // A track event needs a track, so nothing is broadcast here; the warning names the album
        // guid.
        if (trackGuid == null) {
            Log.warn { "No track GUID for album: $guidString" }
            return
        }
        Log.debug { "Start time: $startTime" }
        sendBroadcast(
            time = startTime,
            trackGuid = trackGuid,
            intent = "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.trackPlaybackStartedEvent",
        )
    }

    fun sendTrackPlaybackProgress(trackGuid: String?, position: Int) {
        if (trackGuid == null) {
            Log.warn { "No track GUID for album: $guidString" }
            return
        }
        Log.verbose { "Position: $position" }
        sendBroadcast(
            time = position,
            trackGuid = trackGuid,
            intent = "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.trackPlaybackProgressEvent",
        )
    }

    fun sendTrackPlaybackEnded(trackGuid: String?, endTime: Int) {
        if (trackGuid == null) {
            Log.warn { "No track GUID for album: $guidString" }
            return
        }
        Log.debug { "End time: $endTime" }
        sendBroadcast(endTime, trackGuid, "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.trackPlaybackEndedEvent")
    }

    /**
     * Start times, progress positions and end times all go under the same position extra, so only
     * the action string tells receivers which event it is.
     */
    private fun sendBroadcast(time: Int, trackGuid: String?, intent: String) {
        val broadcastIntent = Intent(intent).apply {
            putExtra("fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.guid", guidString)
            // Only the album-level senders can reach this with null. In that case the trackGuid
            // extra is absent, not set to null.
            if (trackGuid != null) {
                putExtra("fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.trackGuid", trackGuid)
            }
            putExtra("fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.position", time)
        }
        localBroadcastManager.sendBroadcast(broadcastIntent)
    }
}
