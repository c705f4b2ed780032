package fi.selbenix.editions.internal.event

import android.os.SystemClock
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.http.HttpEventLogger
import fi.selbenix.editions.AnalyticsEvent
import fi.selbenix.editions.AnalyticsEventId
import fi.selbenix.editions.AnalyticsListener

/**
 * Takes the editions' analytics events.
 */
internal interface EventWriter {
    fun write(event: AnalyticsEvent)
}

/**
 * Writes each event to every writer.
 */
internal class MultiEventWriter(private val writers: Set<EventWriter>) : EventWriter {
    override fun write(event: AnalyticsEvent) {
        writers.forEach { it.write(event) }
    }
}

/**
 * Writes events to the HTTP analytics logger, the parameters as attributes.
 */
internal class HttpEventLoggerWrapper(private val logger: HttpEventLogger) : EventWriter {
    override fun write(event: AnalyticsEvent) {
        val httpEvent = Event.create(event.name)
        event.parameters.forEach { (key, value) -> httpEvent.setAttribute(key, value) }
        logger.onEvent(httpEvent)
    }
}

/**
 * The listener used when the app gives none: drops every event.
 */
internal class DummyListener : AnalyticsListener {
    override fun onAnalyticsEvent(event: AnalyticsEvent) {}
}

/**
 * Receives the reader's events and writes them on. With [includePageviewDuration], a page view
 * is held back until the next event (or [logPendingEvents]) and written with its duration in
 * seconds under [PAGEVIEW_DURATION].
 */
internal class AnalyticsEventWriter(
    private val includePageviewDuration: Boolean,
    private val writer: EventWriter,
) : AnalyticsListener {
    private var pendingPageview: AnalyticsEvent? = null
    private var pendingSince = 0L

    @Synchronized
    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        logPendingEvents()
        if (includePageviewDuration && event.name == AnalyticsEventId.EVENT_DID_NAVIGATE_TO_PAGE) {
            pendingPageview = event
            pendingSince = SystemClock.elapsedRealtime()
        } else {
            writer.write(event)
        }
    }

    @Synchronized
    fun logPendingEvents() {
        val pageview = pendingPageview ?: return
        pendingPageview = null
        val seconds = (SystemClock.elapsedRealtime() - pendingSince) / 1000
        writer.write(pageview.copy(parameters = pageview.parameters + (PAGEVIEW_DURATION to seconds.toString())))
    }

    companion object {
        const val PAGEVIEW_DURATION = "IssuePageviewDuration"
    }
}
