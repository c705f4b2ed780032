/*
 * Serves an appconfig that holds only an app id at /config/v1 from a local HttpServer, and points
 * the appconfig base URL property at that server. Editions is then initialized with a token
 * provider that has no token. The test pumps the main looper for up to 10 seconds until the
 * initialize callback fires. It expects false, exactly one appconfig request, a stored appconfig
 * and no edition provider.
 */
package fi.selbenix.editions

import android.app.Application
import com.sun.net.httpserver.HttpServer
import fi.belraren.kirjat.AppTestHost
import fi.selbenix.ads.AdManager
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.shared.TokenProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditionsInitializeTest {
    private lateinit var server: HttpServer
    /**
     * Atomic because the handler runs on the server's thread while the test reads the count on its
     * own.
     */
    private val appconfigRequests = AtomicInteger()

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/config/v1") { exchange ->
            appconfigRequests.incrementAndGet()
            val body = """{"richie_app_id": "test-app"}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Each test's server has its own port, so the property is set again every time a server
        // starts.
        System.setProperty(UrlProvider.APPCONFIG_BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    /**
     * Reports that it has no token and answers every request at once, on the caller's thread, with
     * null.
     */
    private val noToken = object : TokenProvider {
        override val hasToken = false
        override fun token(
            reason: TokenProvider.RequestReason,
            trigger: TokenProvider.TokenRequestTrigger,
            completion: (String?) -> Unit,
        ) = completion(null)
    }

    @Test
    fun initializeCompletesAndReportsFalseWithoutEditionsInTheAppconfig() {
        val application = RuntimeEnvironment.getApplication()
        // The device is online.
        AppTestHost.validateNetwork()
        val editions = Editions("test-app", noToken, null, application, AdManager.create(application, "test-app"))

        var result: Boolean? = null
        editions.initialize { result = it }
        val deadline = System.currentTimeMillis() + 10_000
        // The loop ends when the result arrives or the deadline passes; in the second case result
        // stays null and the first assertion fails.
        while (result == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }

        assertEquals(false, result)
        assertEquals(1, appconfigRequests.get())
        assertNotNull(editions.appconfigStore.appconfig)
        assertEquals(null, editions.editionProvider)
    }
}
