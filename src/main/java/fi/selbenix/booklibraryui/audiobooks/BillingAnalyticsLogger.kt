/*
 * Turns player callbacks into billing analytics events. Book playback is reported as
 * "audio/progress" chunks of listened seconds, and each track is reported once as "song/played"
 * after about 30 seconds of total listening. Timing state for books and tracks is kept in two maps
 * keyed by guid and updated by the start, progress and end callbacks. Every event passes through
 * sendAnalyticsEvent, which drops it unless the app config enables audio billing events and
 * otherwise forwards it to the AdManager.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

class BillingAnalyticsLogger(
    private val adManager: AdManager
) : PlayerAnalyticsEventListener {

    /**
     * Copied into every event's parameters just before sending. A key already present, such as
     * "guid", is overwritten, and a null value removes the key, as org.json put does.
     */
    var extraAttributes: Map<String, Any?>? = null

    private val bookStates: MutableMap<Guid, PlayerAnalyticsState> = mutableMapOf()

    private val trackStates: MutableMap<Guid, PlayerAnalyticsState> = mutableMapOf()
    private var latestMetadata: Metadata? = null

    /**
     * Read from the app config on every send, so a config change applies to the next event. A
     * missing store or config counts as disabled.
     */
    private val sendAudioBillingEvents: Boolean
        get() {
            val appconfigStore = Provider.appconfigStore.get()
            return appconfigStore?.appconfig?.sendAudioBillingEvents ?: false
        }

    // Playback Events

    override fun onDidStartPlayback(guid: Guid, trackGuid: Guid?, startTime: Int) {
        Log.verbose { "time: $startTime, guid: $guid" }
        bookStates[guid] = PlayerAnalyticsState(startTime)
    }

    override fun onPlaybackDidProgress(guid: Guid, trackGuid: Guid?, time: Int) {
        val bookState = bookStates[guid] ?: return

        if (bookState.hasStartTime) {
            // Logs in chunks. With startTime 0, progress at 29999 ms logs 29999 ms (30 seconds
            // after rounding) and moves the start to 29999, so the next chunk is due at 59998.
            if (time >= (bookState.startTime + ThirtySeconds - LegRoomInMs)) {
                logProgressEvent(guid, time - bookState.startTime)
                bookState.startTime = time
            }
        }
    }

    override fun onDidEndPlayback(guid: Guid, trackGuid: Guid?, endTime: Int) {
        Log.verbose { "time: $endTime, guid: $guid" }
        val bookState = bookStates[guid] ?: return

        if (bookState.hasStartTime) {
            // Reports what remains since the last chunk. If that is half a second or less,
            // logProgressEvent drops it.
            logProgressEvent(guid, endTime - bookState.startTime)
            bookState.startTime = -1
        }

        bookStates.remove(guid)
    }

    // Track Events

    override fun onDidStartTrackPlayback(trackGuid: Guid, startTime: Int) {
        Log.debug { "track: $trackGuid, start time: $startTime" }

        // A start at 0 counts as a fresh play: all track states are dropped and a new one is
        // created. A nonzero start only resumes a track that still has state, so a track already
        // logged and removed is not counted again until it restarts from 0.
        if (startTime == 0) {
            trackStates.clear()
            trackStates[trackGuid] = PlayerAnalyticsState(startTime, 0)
        } else {
            val trackState = trackStates[trackGuid]

            if (trackState != null) {
                trackState.startTime = startTime
            } else {
                Log.debug { "No existing state or track already played for track: $trackGuid" }
            }
        }
    }

    override fun onTrackPlaybackDidProgress(trackGuid: Guid, time: Int) {
        val trackState = trackStates[trackGuid] ?: return

        if (trackState.hasStartTime) {
            // This only projects the total including the current segment. timePlayed itself is
            // updated only when playback ends.
            val timePlayed = trackState.timePlayed + (time - trackState.startTime)
            checkTrackTimePlayed(timePlayed, trackGuid)
        }
    }

    override fun onDidEndTrackPlayback(trackGuid: Guid, endTime: Int) {
        Log.debug { "track: $trackGuid, time: $endTime" }
        val trackState = trackStates[trackGuid] ?: return

        if (trackState.hasStartTime) {
            trackState.timePlayed = trackState.timePlayed + (endTime - trackState.startTime)
            trackState.startTime = -1
            checkTrackTimePlayed(trackState.timePlayed, trackGuid)
        }
    }

    private fun checkTrackTimePlayed(timePlayed: Int, trackGuid: Guid) {
        // The threshold is 29999 ms or more. After logging, the state is removed, so a track is
        // logged once per play.
        if (timePlayed >= ThirtySeconds - LegRoomInMs) {
            logTrackPlayedEvent(trackGuid)
            trackStates.remove(trackGuid)
        }
    }

    // Analytics

    // guid: book/track guid, duration: in ms
    private fun logProgressEvent(guid: Guid, duration: Int) {
        if (duration <= HalfASecond) {
            return
        }

        Log.debug { "guid: $guid, duration: ${duration / 1000.0f} seconds" }
        // For example, 1499 ms gives 1.499, which rounds to 1.
        val seconds = (duration / 1000.0f).roundToInt()

        val namePath = JSONArray()
        namePath.put("audio")
        namePath.put("progress")

        val parameters = JSONObject()
        parameters.put("guid", guid.toString())
        parameters.put("seconds", seconds)

        val metadata = latestMetadata

        // The one cached metadata is reused only if it belongs to this guid. Otherwise local
        // metadata is fetched asynchronously and cached, and a failed fetch still sends the event
        // under the "book" path.
        if (metadata != null && metadata.guid == guid) {
            sendProgressEvent(parameters = parameters, namePath = namePath, metadata = metadata)
        } else {
            Provider.bookMetadataProvider.single
                .flatMap { singleMetadataProvider ->
                    singleMetadataProvider.localMetadata(guid)
                }
                .subscribeBy({
                    sendProgressEvent(parameters = parameters, namePath = namePath, metadata = null)
                }) { optional ->
                    val gotLatestMetadata = optional.component1()
                    latestMetadata = gotLatestMetadata

                    sendProgressEvent(parameters = parameters, namePath = namePath, metadata = gotLatestMetadata)
                }
        }
    }

    private fun sendProgressEvent(
        parameters: JSONObject,
        namePath: JSONArray,
        metadata: Metadata?
    ) {
        // Null metadata, or metadata not marked as a podcast, gives "book".
        val path = metadata?.run { if (isPodcast) "podcast" else "book" } ?: "book"

        sendAnalyticsEvent(
            path = path,
            parameters = parameters,
            namePath = namePath
        )
    }

    private fun logTrackPlayedEvent(guid: Guid) {
        Log.debug { guid.toString() }

        val namePath = JSONArray()
        namePath.put("song")
        namePath.put("played")

        val parameters = JSONObject()
        parameters.put("guid", guid.toString())

        sendAnalyticsEvent("book", parameters, namePath)
    }

    private fun sendAnalyticsEvent(
        path: String,
        parameters: JSONObject,
        namePath: JSONArray
    ) {
        if (!sendAudioBillingEvents) {
            return
        }

        extraAttributes?.also {
            for (key in it.keys) {
                parameters.put(key, it[key])
            }
        }

        adManager.addAnalyticsEvent(path, namePath, parameters)
    }

    companion object {
        private const val OneSecond = 1000
        private const val HalfASecond = OneSecond / 2
        private const val ThirtySeconds = 30 * 1000

        // Log a track/book 1ms before reaching exactly 30 seconds
        private const val LegRoomInMs = 1
    }
}
