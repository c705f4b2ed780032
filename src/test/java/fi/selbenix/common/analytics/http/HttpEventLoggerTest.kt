/*
 * Integration test for HttpEventLogger against a local HttpServer. The configuration is decoded
 * from JSON and holds a URL template, fixed parameters and one consent-bound parameter. Two events
 * are sent, and the URI and JSON body of each request are checked. The consent answer is computed
 * from the local consent variable at each call, so flipping the variable between events changes
 * the bound "user" value.
 */
package fi.selbenix.common.analytics.http

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.urldownload.URLDownloadQueue
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HttpEventLoggerTest {
    @Test
    fun sendsEachEventToTheConfiguredUrlWithTheConsentedParameter() {
        // Server threads add requests here while the test thread polls the queue.
        val received = LinkedBlockingQueue<Pair<String, String>>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/events") { exchange ->
            received.add(exchange.requestURI.toString() to String(exchange.requestBody.readBytes()))
            // A response length of -1 tells the server there is no response body.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
        try {
            val config = JsonSerialization.default.decodeFromString(
                HttpAnalyticsConfiguration.serializer(),
                """{"url":"http://127.0.0.1:${server.address.port}/events?app={{app}}",
                    "parameters":{"app":"books","ratio":3.141592653589793},
                    "bound_parameters":[{"type":"consent","name":"user","consent_key":"analytics",
                        "value":{"if_consent_given":"known","if_consent_not_given":"anonymous"}}]}""",
            )
            var consent = false
            val logger = HttpEventLogger(
                config,
                null,
                URLDownloadQueue("events", RuntimeEnvironment.getApplication()),
                "agent",
                { object : PrivacyPolicyConsentInterface {
                    /**
                     * Consent is only ever granted for the key "analytics", and only while consent
                     * is true.
                     */
                    override fun hasPrivacyConsentForKey(key: String) = consent && key == "analytics"
                } },
            )

            // Logs one event with a count attribute, then repeatedly idles the main looper and
            // polls for 10 ms until a request arrives or 20 s pass. Idling lets anything the
            // logger posted to the main looper run. The `!!` fails the test on timeout.
            fun send(name: String): Pair<String, JSONObject> {
                logger.onEvent(Event.create(name).apply { setAttribute("count", 2) })
                var request: Pair<String, String>? = null
                val deadline = System.currentTimeMillis() + 20_000
                while (request == null && System.currentTimeMillis() < deadline) {
                    shadowOf(Looper.getMainLooper()).idle()
                    request = received.poll(10, TimeUnit.MILLISECONDS)
                }
                return request!!.first to JSONObject(request.second)
            }

            val (uri, body) = send("Did open book")
            assertEquals("/events?app=books", uri)
            assertEquals("Did open book", body.getString("event_name"))
            assertEquals(2, body.getJSONObject("attributes").getInt("count"))
            // Without consent, the bound parameter takes its if_consent_not_given value.
            assertEquals("anonymous", body.getString("user"))
            // A fractional parameter keeps its precision.
            assertEquals(3.141592653589793, body.getDouble("ratio"), 0.0)

            consent = true
            // With consent given, the same parameter takes its if_consent_given value.
            assertEquals("known", send("Other").second.getString("user"))
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }
}
