/*
 * A composite LibraryEventLogger that repeats each call on every wrapped logger, in the
 * collection's iteration order. An empty collection turns every call into a no-op. If one logger
 * throws, the exception leaves the forEach loop and later loggers miss that call.
 */
package fi.selbenix.booklibraryui.analytics

import android.content.Context
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import org.json.JSONObject

/**
 * The collection reference is stored without being copied. Later changes the caller makes to a
 * mutable collection show up in the loggers called.
 */
class BooksMultiAnalytics(private val loggers: Collection<LibraryEventLogger>) : LibraryEventLogger {
    override fun onCreate(context: Context?) {
        loggers.forEach { it.onCreate(context) }
    }

    override fun setGlobalAttributes(globalAttributes: JSONObject?) {
        loggers.forEach { it.setGlobalAttributes(globalAttributes) }
    }

    /**
     * Every logger gets the same map instance. A logger that changes the map alters what the
     * loggers after it receive.
     */
    override fun addExternalAttributes(externalAttributes: MutableMap<String, Any>) {
        loggers.forEach { it.addExternalAttributes(externalAttributes) }
    }

    override fun removeExternalAttribute(externalAttribute: String) {
        loggers.forEach { it.removeExternalAttribute(externalAttribute) }
    }

    override fun setSignedIn(isSignedIn: Boolean) {
        loggers.forEach { it.setSignedIn(isSignedIn) }
    }

    override fun startSession() {
        loggers.forEach { it.startSession() }
    }

    override fun resumeSession() {
        loggers.forEach { it.resumeSession() }
    }

    override fun endSession() {
        loggers.forEach { it.endSession() }
    }

    /**
     * The same Event object is passed to each logger in turn.
     */
    override fun onEvent(event: Event) {
        loggers.forEach { it.onEvent(event) }
    }
}
