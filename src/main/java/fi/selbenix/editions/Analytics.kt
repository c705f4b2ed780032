package fi.selbenix.editions

/**
 * Receives the reader's analytics events.
 */
interface AnalyticsListener {
    fun onAnalyticsEvent(event: AnalyticsEvent)
}

/**
 * A named event with its parameters (e.g. "IssueGuid", "IssuePageNumber", "IssuePageCount").
 */
data class AnalyticsEvent(
    val name: String,
    val parameters: Map<String, Any?>,
)

/**
 * The names of the events in [AnalyticsEvent.name].
 */
object AnalyticsEventId {
    const val EVENT_DID_NAVIGATE_TO_PAGE: String = "did_navigate_to_page"
    const val EVENT_DID_DESTROY_READING_ACTIVITY: String = "did_destroy_reading_activity"
}
