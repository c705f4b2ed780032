/*
 * Passes each analytics callback on to every registered listener. It implements the same
 * interface, so it can stand in wherever one listener is expected. Listeners are kept in a set, so
 * adding an equal listener twice registers it once.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid

class PlayerAnalyticsEventMultiListener : PlayerAnalyticsEventListener {
    /**
     * mutableSetOf keeps insertion order, so listeners are notified in the order they were added.
     */
    private val eventListeners = mutableSetOf<PlayerAnalyticsEventListener>()

    fun addListener(playerAnalyticsEventListener: PlayerAnalyticsEventListener) {
        eventListeners.add(playerAnalyticsEventListener)
    }

    fun removeListener(playerAnalyticsEventListener: PlayerAnalyticsEventListener) {
        eventListeners.remove(playerAnalyticsEventListener)
    }

    fun setAnalyticsExtraAttributes(extraAttributes: Map<String, Any>?) {
        // Only listeners that are BillingAnalyticsLogger receive the attributes, and a null map is
        // passed on unchanged.
        eventListeners.toSet().forEach {
            if (it is BillingAnalyticsLogger) it.extraAttributes = extraAttributes
        }
    }

    override fun onDidStartPlayback(guid: Guid, trackGuid: Guid?, startTime: Int) {
        postEvent { it.onDidStartPlayback(guid, trackGuid, startTime) }
    }

    override fun onPlaybackDidProgress(guid: Guid, trackGuid: Guid?, time: Int) {
        postEvent { it.onPlaybackDidProgress(guid, trackGuid, time) }
    }

    override fun onDidEndPlayback(guid: Guid, trackGuid: Guid?, endTime: Int) {
        postEvent { it.onDidEndPlayback(guid, trackGuid, endTime) }
    }

    override fun onDidStartTrackPlayback(trackGuid: Guid, startTime: Int) {
        postEvent { it.onDidStartTrackPlayback(trackGuid, startTime) }
    }

    override fun onTrackPlaybackDidProgress(trackGuid: Guid, time: Int) {
        postEvent { it.onTrackPlaybackDidProgress(trackGuid, time) }
    }

    override fun onDidEndTrackPlayback(trackGuid: Guid, endTime: Int) {
        postEvent { it.onDidEndTrackPlayback(trackGuid, endTime) }
    }

    private fun postEvent(post: (PlayerAnalyticsEventListener) -> Unit) {
        // Iterating over a copy lets a listener add or remove listeners during dispatch without a
        // ConcurrentModificationException. Such changes take effect from the next event.
        eventListeners.toSet().forEach { post(it) }
    }
}
