/*
 * Decodes per-service reporting rules with kotlinx.serialization and decides whether a service
 * accepts an event. shouldAcceptRemoteReportingEvent joins the rules of every entry with the given
 * id and passes them to decide, which walks them in order and recurses into each matching rule's
 * filter rules; matches tests one matcher against the message and the extra context.
 */
package fi.selbenix.common.appconfig

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonObject

/**
 * Which events one reporting service (by id, e.g. "sentry") accepts: rules tried in order, the
 * last that matches decides. A rule's filter rules refine its decision for the events it matches.
 * An event no rule matches is accepted.
 */
@Serializable
data class RemoteReporting(
    @SerialName("id") val id: String,
    @SerialName("rules") val rules: List<Rule> = emptyList(),
) {
    sealed class Action {
        object Enable : Action()
        object Disable : Action()
    }

    sealed class Matcher {
        object All : Matcher()
        object None : Matcher()
        data class ContextKey(val key: String) : Matcher()
        data class ContextKeyValue(val key: String, val value: String) : Matcher()
        data class MessagePrefix(val prefix: String) : Matcher()
    }

    @Serializable(with = RuleSerializer::class)
    data class Rule(
        val action: Action,
        val matcher: Matcher,
        val filterRules: List<Rule>,
    )
}

/**
 * A rule object: "action", the matcher keys beside it, and optional "filter_rules".
 */
internal object RuleSerializer : KSerializer<RemoteReporting.Rule> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Rule")

    override fun deserialize(decoder: Decoder): RemoteReporting.Rule {
        require(decoder is JsonDecoder)
        val element = decoder.decodeJsonElement().jsonObject
        val json = decoder.json
        // A rule without "action" fails with IllegalStateException; the whole object goes to the
        // matcher decoder because the matcher keys sit beside "action".
        val action = json.decodeFromJsonElement(ActionSerializer, element["action"] ?: error("Rule without action"))
        val matcher = json.decodeFromJsonElement(MatcherSerializer, element)
        // A missing or non-array "filter_rules" gives no filter rules; each nested rule is read by
        // this same serializer.
        val filterRules = (element["filter_rules"] as? JsonArray)?.let {
            json.decodeFromJsonElement(ListSerializer(RuleSerializer), it)
        } ?: emptyList()
        return RemoteReporting.Rule(action, matcher, filterRules)
    }

    override fun serialize(encoder: Encoder, value: RemoteReporting.Rule) = throw NotImplementedError()
}

/**
 * Whether the service remoteReportingId accepts an event with this message and extra context.
 */
fun Collection<RemoteReporting>.shouldAcceptRemoteReportingEvent(
    remoteReportingId: String,
    message: String,
    extra: Any?,
): Boolean {
    // No entry for the id leaves the list empty, so decide returns null and the event is accepted.
    val rules = filter { it.id == remoteReportingId }.flatMap { it.rules }
    return decide(rules, message, extra) ?: true
}

private fun decide(rules: List<RemoteReporting.Rule>, message: String, extra: Any?): Boolean? {
    var decision: Boolean? = null
    for (rule in rules) {
        // Example: rules [Enable All, Disable MessagePrefix("debug")] with message "debug: x" set
        // true, then false, so the event is rejected.
        if (!rule.matcher.matches(message, extra)) continue
        decision = rule.action == RemoteReporting.Action.Enable
        // Filter rules override this rule's decision only when one of them matches; otherwise its
        // own action stands.
        decide(rule.filterRules, message, extra)?.let { decision = it }
    }
    return decision
}

private fun RemoteReporting.Matcher.matches(message: String, extra: Any?): Boolean {
    // Extra that is not a Map gives no context, so key matchers never match; ContextKeyValue
    // compares toString, so a value 5 matches "5".
    val context = extra as? Map<*, *>
    return when (this) {
        RemoteReporting.Matcher.All -> true
        RemoteReporting.Matcher.None -> false
        is RemoteReporting.Matcher.ContextKey -> context?.containsKey(key) == true
        is RemoteReporting.Matcher.ContextKeyValue -> context?.get(key)?.toString() == value
        is RemoteReporting.Matcher.MessagePrefix -> message.startsWith(prefix)
    }
}
