/*
 * Adapts the LibraryEventLogger interface to a BooksAnalyticsEventListener. Only onEvent passes
 * anything on, handing each Event straight to the listener. Creation, attribute, sign-in and
 * session calls have empty bodies.
 */
package fi.selbenix.booklibraryui.analytics

import android.content.Context
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import org.json.JSONObject

internal class BooksAnalyticsEventForwarder @JvmOverloads constructor(
    private val listener: BooksAnalyticsEventListener
) : LibraryEventLogger {
    override fun onCreate(context: Context?) {
    }

    override fun setGlobalAttributes(globalAttributes: JSONObject?) {
    }

    override fun addExternalAttributes(externalAttributes: MutableMap<String, Any>) {
    }

    override fun removeExternalAttribute(externalAttribute: String) {
    }

    override fun setSignedIn(isSignedIn: Boolean) {
    }

    override fun startSession() {
    }

    override fun resumeSession() {
    }

    override fun endSession() {
    }

    /**
     * Events are not filtered or changed before they reach the listener.
     */
    override fun onEvent(event: Event) {
        listener.onAnalyticsEvent(event)
    }
}
