/*
 * Turns a Gson JSON array into a list of RemoteReporting.Rule, one per object, each with an
 * action, a matcher and its own child rules, which are read recursively from "filter_rules". An
 * element that is not an object, or an unknown action, throws and aborts the whole list.
 */
package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import java.util.Locale

internal class RuleDeserializer : JsonDeserializer<List<RemoteReporting.Rule>> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): List<RemoteReporting.Rule> {
        return filterRules(json)
    }

    private fun filterRules(json: JsonElement): List<RemoteReporting.Rule> {
        val rules: List<RemoteReporting.Rule> = json.asJsonArray.map { it.asJsonObject }
            .map { element: JsonObject ->
                val action = action(element)
                val matcher = matcher(element)
                // A "filter_rules" value that is present but is not an array is treated like a
                // missing one and yields no child rules.
                val filterRules: List<RemoteReporting.Rule> =
                    if (element.has("filter_rules") && element.get("filter_rules").isJsonArray) {
                        filterRules(element.get("filter_rules").asJsonArray)
                    } else {
                        listOf()
                    }

                RemoteReporting.Rule(action, matcher, filterRules)
            }

        return rules
    }

    /**
     * Matching ignores case under Locale.ROOT, so "ENABLE" and "Enable" both give Enable, while
     * any other text throws IllegalStateException through error.
     */
    private fun action(json: JsonObject): RemoteReporting.Action =
        when (json.get("action").asString.lowercase(Locale.ROOT)) {
            "enable" -> RemoteReporting.Action.Enable
            "disable" -> RemoteReporting.Action.Disable
            else -> error("Unknown action: ${json.get("action")}")
        }

    /**
     * A true "all" wins, then "context_key" with an optional "context_value", then
     * "message_has_prefix", and otherwise None. For example,
     * {"context_key":"a","message_has_prefix":"p"} gives ContextKey("a").
     */
    private fun matcher(json: JsonObject): RemoteReporting.Matcher =
        if (json.has("all") && json.get("all").asBoolean) {
            RemoteReporting.Matcher.All
        } else if (json.has("context_key")) {
            val matchedKey = json.get("context_key").asString
            if (json.has("context_value")) {
                val matchedValue = json.get("context_value").asString
                RemoteReporting.Matcher.ContextKeyValue(matchedKey, matchedValue)
            } else {
                RemoteReporting.Matcher.ContextKey(matchedKey)
            }
        } else if (json.has("message_has_prefix")) {
            val prefix = json.get("message_has_prefix").asString
            RemoteReporting.Matcher.MessagePrefix(prefix)
        } else {
            RemoteReporting.Matcher.None
        }
}
