/*
 * Runs a JavaScript ad selector script in an embedded engine. The constructor exposes a bridge to
 * the key-value store as window, evaluates the script and binds its instance to the global as.
 * Each later method builds a call string with JSON-quoted arguments and evaluates it. If the
 * engine cannot be created, methods skip evaluation and return null, script failures are logged
 * rather than thrown, and release closes the engine.
 */
package fi.selbenix.ads

import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.ReadWriteKeyValueStore
import fi.selbenix.common.javascript.JavaScriptEngine
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL

class SlotAdSelector(
    adSelectorJavascript: String,
    globalParameters: ReadWriteKeyValueStore
) : ISlotAdSelector {
    interface AdSelectorJavaInterface {
        fun setRichieGlobalParams(key: String?, value: String?, maxAge: Int)
        fun richieGlobalParams(key: String?): String?
    }

    /**
     * Nullable so that a failed creation or a release leaves the object usable, with every safe
     * call skipping evaluation.
     */
    private var jsEngine: JavaScriptEngine? = null

    init {
        // Create engine

        jsEngine = try {
            JavaScriptEngine()
        } catch (error: Error) {
            Log.error("Could not create JavaScript engine. Slot ads are effectively disabled.")
            Log.error(error)

            null
        }

        // Set interface

        val javaInterface = object : AdSelectorJavaInterface {
            override fun setRichieGlobalParams(key: String?, value: String?, maxAge: Int) {
                key?.let {
                    // A null key from the script is ignored. A positive maxAge stores the value
                    // with that lifetime, while zero or a negative value uses the two-argument
                    // set.
                    if (maxAge > 0) {
                        globalParameters.set(key, value, maxAge)
                    } else {
                        globalParameters.set(key, value)
                    }
                }
            }

            override fun richieGlobalParams(key: String?): String? {
                return key?.let { globalParameters.get(key) }
            }
        }

        // Registered before the script is evaluated, so the bridge already exists when the
        // script's first statement runs.
        jsEngine?.set("window", AdSelectorJavaInterface::class.java, javaInterface)
        try {
            jsEngine?.evaluate(adSelectorJavascript)
            // Every later method calls through this global as; if it was never assigned, those
            // evaluations throw and are only logged.
            jsEngine?.evaluate("var as = adSelector.getInstance()")
        } catch (error: Exception) {
            Log.error(error)
        }
    }

    override fun setState(state: String) {
        try {
            // JSONObject.quote yields a double-quoted literal with quotes and control characters
            // escaped, so any state text reaches the script as one string argument.
            jsEngine?.evaluate("as.setState(${JSONObject.quote(state)})")
        } catch (error: Exception) {
            Log.error(error)
        }
    }

    override fun enableAd(identifier: String) {
        Log.debug { "Enabling ad: $identifier" }
        try {
            jsEngine?.evaluate("as.enableAd(${JSONObject.quote(identifier)})")
        } catch (error: Exception) {
            Log.error(error)
        }
    }

    override fun getAdList(): List<SlotAdInfo>? {
        var result: List<SlotAdInfo>? = null
        try {
            // The cast to non-null String fails when the engine is null, and the catch then turns
            // that into a null result.
            val jsResult = jsEngine?.evaluate("JSON.stringify(as.getAdList())") as String
            val ads = ArrayList<SlotAdInfo>()
            val resultJSON = JSONArray(jsResult)
            for (index in 0 until resultJSON.length()) {
                val jsonObject = resultJSON.getJSONObject(index)
                val adIdentifier = jsonObject.getString("id")
                // One entry missing id or url, or having a malformed url, throws and makes the
                // whole list null, not a partial one.
                val url = URL(jsonObject.getString("url"))
                // Yields 0 when byteSize is absent or not numeric.
                val byteSize = jsonObject.optLong("byteSize")
                ads.add(SlotAdInfo(adIdentifier, url, byteSize))
            }
            result = ads
        } catch (error: Exception) {
            Log.error(error)
        }
        return result
    }

    override fun getAd(slot: String): String? {
        Log.debug { "slot: $slot" }
        // For slot top this gives {"slotName":"top"}, passed to getAd as an object literal.
        val params = "{\"slotName\":${JSONObject.quote(slot)}}"
        var result: String? = null
        try {
            result = jsEngine?.evaluate("JSON.stringify(as.getAd($params))") as String?
        } catch (error: Exception) {
            Log.error(error)
        }
        return result
    }

    override fun adDidDisplay(adIdentifier: String, slotName: String) {
        Log.debug { "$adIdentifier, $slotName" }
        try {
            jsEngine?.evaluate("as.didShowAdForSlot(${JSONObject.quote(adIdentifier)}, ${JSONObject.quote(slotName)})")
        } catch (error: Exception) {
            Log.error(error)
        }
    }

    override fun adDidNotDisplay(adIdentifier: String, slotName: String) {
        Log.debug { "$adIdentifier, $slotName" }
        try {
            jsEngine?.evaluate("as.didNotShowAdForSlot(${JSONObject.quote(adIdentifier)}, ${JSONObject.quote(slotName)})")
        } catch (error: Exception) {
            Log.error(error)
        }
    }

    override fun getState(): String? {
        var result: String? = null
        try {
            // As in getAdList, a null engine or a non-string state fails the cast and yields null.
            result = jsEngine?.evaluate("as.getState()") as String
        } catch (error: Exception) {
            Log.error(error)
        }
        return result
    }

    override fun release() {
        if (null != jsEngine) {
            jsEngine!!.close()
            // Clearing the field means a second release does nothing, and every later call skips
            // evaluation.
            jsEngine = null
        }
    }
}
