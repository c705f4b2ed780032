package fi.selbenix.common.analytics

import android.content.Context
import org.json.JSONObject

/**
 * Receives the library's analytics: sessions, attributes sent with every event, and the events.
 */
interface LibraryEventLogger {
    fun onCreate(context: Context?)

    fun setGlobalAttributes(globalAttributes: JSONObject?)

    fun addExternalAttributes(externalAttributes: MutableMap<String, Any>)

    fun removeExternalAttribute(externalAttribute: String)

    fun setSignedIn(isSignedIn: Boolean)

    fun startSession()

    fun resumeSession()

    fun endSession()

    fun onEvent(event: Event)
}
