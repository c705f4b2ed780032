/*
 * Turns each library event into one HTTP request. onEvent may first convert the event, then builds
 * a context map from the configured fixed parameters, the event, and this logger's session,
 * sign-in and attribute state. It renders the URL and body templates over that context and queues
 * a download. The setters only change that state, which is read again for every event. session_id
 * appears only after startSession has run, directly or through resumeSession.
 */
package fi.selbenix.common.analytics.http

import android.content.Context
import com.google.gson.Gson
import com.samskivert.mustache.Mustache
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.appconfig.DateFormatFactory
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.urldownload.URLDownload
import java.net.MalformedURLException
import java.net.URL
import java.util.Date
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONObject

/**
 * Sends each event to the configured URL. eventConverter may rewrite an event or drop it (null);
 * privacyPolicyConsent gives the user's consent choices, none meaning no consent.
 */
class HttpEventLogger(
    private val eventConfig: HttpAnalyticsConfiguration,
    private val eventConverter: ((Event) -> Event?)? = null,
    private val urlDownloadQueue: IUrlDownloadQueue,
    private val userAgent: String,
    private val privacyPolicyConsent: () -> PrivacyPolicyConsentInterface?,
) : LibraryEventLogger {
    private val gson = Gson()
    /**
     * HTML escaping is off, so characters such as & reach URLs and JSON unchanged. A missing
     * variable renders as an empty string.
     */
    private val compiler = Mustache.compiler().escapeHTML(false).defaultValue("")
    /**
     * Both templates are compiled once, so each event only executes them.
     */
    private val urlTemplate = compiler.compile(eventConfig.url)
    private val bodyTemplate = eventConfig.body?.let { compiler.compile(it) }

    private var globalAttributes: Map<String, Any?> = emptyMap()
    private val externalAttributes = LinkedHashMap<String, Any>()
    private var signedIn = false
    private var sessionId: String? = null

    override fun onCreate(context: Context?) = Unit

    /**
     * Replaces the earlier global attributes rather than merging them; null clears them.
     */
    override fun setGlobalAttributes(globalAttributes: JSONObject?) {
        this.globalAttributes = globalAttributes?.let { json -> json.keys().asSequence().associateWith { json.opt(it) } } ?: emptyMap()
    }

    override fun addExternalAttributes(externalAttributes: MutableMap<String, Any>) {
        // Merges the new entries: matching keys are overwritten and all others stay until removed.
        this.externalAttributes.putAll(externalAttributes)
    }

    override fun removeExternalAttribute(externalAttribute: String) {
        externalAttributes.remove(externalAttribute)
    }

    override fun setSignedIn(isSignedIn: Boolean) {
        signedIn = isSignedIn
    }

    override fun startSession() {
        sessionId = UUID.randomUUID().toString()
    }

    override fun resumeSession() {
        // An existing session id is kept, so only a resume with no session running creates one.
        if (sessionId == null) startSession()
    }

    override fun endSession() {
        sessionId = null
    }

    override fun onEvent(event: Event) {
        // A converter that returns null drops the event before any request is built.
        val converted = if (eventConverter != null) eventConverter.invoke(event) ?: return else event
        val context = eventContext(converted)
        val url = try {
            URL(urlTemplate.execute(context))
        } catch (e: MalformedURLException) {
            Log.warn(e)
            return
        }
        // With a body template, each context value is wrapped in AnalyticsJsonWrapper before
        // rendering. Without one, Gson serializes the whole context as the body.
        val body = bodyTemplate?.execute(context.mapValues { AnalyticsJsonWrapper(it.value) }) ?: gson.toJson(context)

        val download = urlDownloadQueue.urlDownloadFactory.downloadToMemory(url)
        // Any method other than GET, compared case-insensitively, is sent as POST; for example,
        // "put" becomes POST.
        download.requestMethod = if (eventConfig.method.equals("GET", ignoreCase = true)) URLDownload.RequestMethod.GET else URLDownload.RequestMethod.POST
        download.setRequestHeader("User-Agent", userAgent)
        // Only POST carries the body. For GET the rendered body goes unused, so the URL template
        // must carry all the data.
        if (download.requestMethod == URLDownload.RequestMethod.POST) {
            download.contentType = "application/json"
            download.bytesToUpload = body.toByteArray(Charsets.UTF_8)
        }
        download.listener = object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                // Anything outside 200–299 counts as a failure: 204 / 100 is 2, but 404 / 100 is
                // 4. Failures are only logged at debug level.
                if (!success || download.httpStatusCode / 100 != 2) {
                    Log.debug { "Analytics event ${converted.name} not sent: ${e ?: download.httpStatusCode}" }
                }
            }
        }
        // The queue performs the request, so onEvent returns without waiting for it.
        urlDownloadQueue.queueDownload(download)
    }

    private fun eventContext(event: Event): Map<String, Any> {
        val context = LinkedHashMap<String, Any>()
        // Fixed parameters go in first, so the built-in keys below overwrite a configured
        // parameter with the same name, such as "event_name".
        eventConfig.parameters.forEach { (key, value) -> context[key] = value }
        context["event_name"] = event.name
        // Null attributes are left out, so templates see them as missing and render them as empty.
        context["attributes"] = event.attributes.filterValues { it != null }
        context["global_attributes"] = globalAttributes.filterValues { it != null }
        // The copy keeps later add or remove calls from changing this context.
        context["external_attributes"] = LinkedHashMap(externalAttributes)
        context["signed_in"] = signedIn
        // The key is absent when no session is running.
        sessionId?.let { context["session_id"] = it }
        context["timestamp"] = DateFormatFactory.millisecondsWithZDateFormat().format(Date())
        context["user_agent"] = userAgent

        val consent = privacyPolicyConsent() ?: NoConsent
        // Bound parameters run last and get the mutable map, so they can add to or overwrite any
        // key set above.
        eventConfig.boundParameters.forEach { it.injectIntoContext(context, consent) }
        return context.mapValues { (_, value) -> plain(value) }
    }

    /**
     * Bound parameter values come from the configuration as JSON elements.
     */
    private fun plain(value: Any): Any = when (value) {
        is JsonPrimitive -> if (value.isString) value.content else value.toString()
        is JsonElement -> value.toString()
        else -> value
    }

    /**
     * Used when the consent provider returns null; it reports no consent for every key.
     */
    private object NoConsent : PrivacyPolicyConsentInterface {
        override fun hasPrivacyConsentForKey(key: String): Boolean = false
    }
}
