/*
 * Checks how a list of remote-reporting configurations, decoded from JSON, decides whether an
 * event is accepted for a given service id, message and context map. The single test sends four
 * events to the "sentry" rules and one to an id that has no entry.
 */
package fi.selbenix.common.appconfig

import fi.selbenix.common.JsonSerialization
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RemoteReportingTest {
    /**
     * The "sentry" rules run in this order: a blanket disable with a nested enable for events that
     * carry a GUID key, then a disable for messages starting with "Noise", then an enable for
     * level fatal.
     */
    private val config = JsonSerialization.default.decodeFromString(
        kotlinx.serialization.builtins.ListSerializer(RemoteReporting.serializer()),
        """[{"id":"sentry","rules":[
            {"action":"disable","all":true,"filter_rules":[
                {"action":"enable","context_key":"GUID"}
            ]},
            {"action":"disable","message_has_prefix":"Noise"},
            {"action":"enable","context_key":"level","context_value":"fatal"}
        ]},
        {"id":"other","rules":[{"action":"enable","all":true}]}]""",
    )

    @Test
    fun theLastMatchingRuleDecidesAndFilterRulesRefineIt() {
        // Everything is off for sentry unless a filter or later rule turns it on.
        assertFalse(config.shouldAcceptRemoteReportingEvent(remoteReportingId = "sentry", message = "Failed", extra = null))
        assertTrue(config.shouldAcceptRemoteReportingEvent("sentry", "Failed", mapOf("GUID" to "x")))
        // The prefix rule comes after the GUID filter, so it turns this event off again even
        // though it carries a GUID.
        assertFalse(config.shouldAcceptRemoteReportingEvent("sentry", "Noise: x", mapOf("GUID" to "x")))
        // The fatal-level rule is the last to match, so it turns the "Noise" message back on.
        assertTrue(config.shouldAcceptRemoteReportingEvent("sentry", "Noise: x", mapOf("level" to "fatal")))
        // Another service's rules do not apply; without rules everything is accepted.
        assertTrue(config.shouldAcceptRemoteReportingEvent("unknown", "Failed", null))
    }
}
