/*
 * Turns local broadcasts about audiobook playback into calls on a PlayerAnalyticsEventListener.
 * Construction registers one receiver with LocalBroadcastManager for six action strings. Each
 * incoming intent is routed by its action. Its extras are unpacked into a guid, an optional track
 * guid and an int position, and the matching listener method is then run through the supplied
 * executor. Whole-playback events pass both guids, while track-level events pass only the track
 * guid and are skipped when it is absent.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fi.selbenix.common.Guid
import java.util.concurrent.Executor

class PlayerAnalyticsEventReceiver(
    context: Context,
    private val mainThreadExecutor: Executor,
    private val playerAnalyticsEventListener: PlayerAnalyticsEventListener,
) {
    private val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Intents lacking an action or any extras are ignored before routing.
            val action = intent?.action ?: return
            val extras = intent.extras ?: return

            // Only the six actions added to the filter in init are delivered here, so no other
            // branch is needed.
            when (action) {
                ACTION_PLAYBACK_PROGRESS_EVENT -> postOnPlayedEvent(extras)
                ACTION_TRACK_PLAYBACK_PROGRESS_EVENT -> postOnTrackPlaybackDidProgress(extras)
                ACTION_TRACK_PLAYBACK_STARTED_EVENT -> postOnDidStartTrackPlayback(extras)
                ACTION_TRACK_PLAYBACK_ENDED_EVENT -> postOnDidEndTrackPlayback(extras)
                ACTION_PLAYBACK_STARTED_EVENT -> postOnDidStartPlaybackEvent(extras)
                ACTION_PLAYBACK_ENDED_EVENT -> postOnDidEndPlaybackEvent(extras)
            }
        }
    }

    init {
        val filter = IntentFilter(ACTION_PLAYBACK_PROGRESS_EVENT).apply {
            addAction(ACTION_PLAYBACK_STARTED_EVENT)
            addAction(ACTION_PLAYBACK_ENDED_EVENT)
            addAction(ACTION_TRACK_PLAYBACK_STARTED_EVENT)
            addAction(ACTION_TRACK_PLAYBACK_PROGRESS_EVENT)
            addAction(ACTION_TRACK_PLAYBACK_ENDED_EVENT)
        }
        // Registering in init makes the receiver live as soon as the object exists;
        // LocalBroadcastManager only delivers broadcasts sent within this app process.
        localBroadcastManager.registerReceiver(broadcastReceiver, filter)
    }

    private fun postOnDidStartPlaybackEvent(extras: Bundle) =
        postEvent(extras) { listener, guid, trackGuid, position ->
            listener.onDidStartPlayback(guid, trackGuid, position)
        }

    private fun postOnPlayedEvent(extras: Bundle) =
        postEvent(extras) { listener, guid, trackGuid, position ->
            listener.onPlaybackDidProgress(guid, trackGuid, position)
        }

    private fun postOnDidEndPlaybackEvent(extras: Bundle) =
        postEvent(extras) { listener, guid, trackGuid, position ->
            listener.onDidEndPlayback(guid, trackGuid, position)
        }

    /**
     * Track events ignore the guid, but postEvent still requires KEY_GUID, so a broadcast with
     * only a track guid never reaches this block.
     */
    private fun postOnDidStartTrackPlayback(extras: Bundle) =
        postEvent(extras) { listener, _, trackGuid, position ->
            if (trackGuid == null) return@postEvent
            listener.onDidStartTrackPlayback(trackGuid, position)
        }

    private fun postOnTrackPlaybackDidProgress(extras: Bundle) =
        postEvent(extras) { listener, _, trackGuid, position ->
            if (trackGuid == null) return@postEvent
            listener.onTrackPlaybackDidProgress(trackGuid, position)
        }

    private fun postOnDidEndTrackPlayback(extras: Bundle) =
        postEvent(extras) { listener, _, trackGuid, position ->
            if (trackGuid == null) return@postEvent
            listener.onDidEndTrackPlayback(trackGuid, position)
        }

    // Events without a valid guid are dropped; the listener is always called on the main thread.
    private fun postEvent(extras: Bundle, block: (PlayerAnalyticsEventListener, Guid, trackGuid: Guid?, position: Int) -> Unit) {
        val guid = extras.getString(KEY_GUID)?.let { Guid.newGuid(it) } ?: return
        // A missing track guid stays null rather than dropping the event; each caller decides
        // whether it needs one.
        val trackGuid = extras.getString(KEY_TRACK_GUID)?.let { Guid.newGuid(it) }
        // Bundle.getInt yields 0 when the key is absent, so a missing position looks the same as
        // position 0.
        val position = extras.getInt(KEY_POSITION)

        // Extras are read on the broadcast thread; only the listener call is deferred to the
        // executor.
        mainThreadExecutor.execute {
            block(playerAnalyticsEventListener, guid, trackGuid, position)
        }
    }

    companion object {
        /**
         * Senders must build intents with these exact action and key strings for the filter and
         * the extras lookups to match.
         */
        private const val PREFIX = "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver"
        const val KEY_GUID = "$PREFIX.guid"
        const val KEY_TRACK_GUID = "$PREFIX.trackGuid"
        const val KEY_POSITION = "$PREFIX.position"

        const val ACTION_PLAYBACK_PROGRESS_EVENT = "$PREFIX.playbackProgressEvent"
        const val ACTION_PLAYBACK_STARTED_EVENT = "$PREFIX.playbackStartedEvent"
        const val ACTION_PLAYBACK_ENDED_EVENT = "$PREFIX.playbackEndedEvent"

        const val ACTION_TRACK_PLAYBACK_STARTED_EVENT = "$PREFIX.trackPlaybackStartedEvent"
        const val ACTION_TRACK_PLAYBACK_PROGRESS_EVENT = "$PREFIX.trackPlaybackProgressEvent"
        const val ACTION_TRACK_PLAYBACK_ENDED_EVENT = "$PREFIX.trackPlaybackEndedEvent"
    }
}
