package fi.selbenix.editions.internal

import fi.selbenix.editions.AnalyticsEvent
import fi.selbenix.editions.AnalyticsListener
import fi.selbenix.editions.internal.event.EventWriter

/**
 * Hands the written events to the app's analytics listener.
 */
internal class EventSink(private val listener: AnalyticsListener) : EventWriter {
    override fun write(event: AnalyticsEvent) {
        listener.onAnalyticsEvent(event)
    }
}
