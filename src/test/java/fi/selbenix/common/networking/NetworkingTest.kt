/*
 * Runs URLDownload and EtagDownload against a local HttpServer that each test starts on a free
 * port. "/echo" reflects the request method, Authorization and Content-Type back as X- headers and
 * returns the request body with status 201. "/etag" answers 304 when it is sent the current ETag,
 * 200 with a body and an ETag otherwise, or whatever status etagStatus holds. Completion callbacks
 * are posted to the main looper, which Robolectric does not run by itself. The helpers therefore
 * pump that looper until a result arrives or 20 seconds pass.
 */
package fi.selbenix.common.networking

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.URLDownloadQueue
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkingTest {
    private lateinit var server: HttpServer
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Created on first use inside a test, after startServer has run.
     */
    private val queue by lazy { URLDownloadQueue("test", context) }

    // What the server answers at /etag next: the status, and the ETag of the body.
    private var etagStatus = 200

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port; url() reads it back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/echo") { exchange ->
            val body = exchange.requestBody.readBytes()
            exchange.responseHeaders.add("X-Method", exchange.requestMethod)
            exchange.responseHeaders.add("X-Authorization", exchange.requestHeaders.getFirst("Authorization") ?: "")
            exchange.responseHeaders.add("X-Content-Type", exchange.requestHeaders.getFirst("Content-Type") ?: "")
            exchange.sendResponseHeaders(201, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/etag") { exchange ->
            val ifNoneMatch = exchange.requestHeaders.getFirst("If-None-Match")
            exchange.responseHeaders.add("X-If-None-Match", ifNoneMatch ?: "")
            when {
                // A length of -1 sends the 304 without a body.
                etagStatus == 200 && ifNoneMatch == "\"v1\"" -> exchange.sendResponseHeaders(304, -1)
                etagStatus == 200 -> {
                    exchange.responseHeaders.add("ETag", "\"v1\"")
                    exchange.sendResponseHeaders(200, 4)
                    exchange.responseBody.use { it.write("data".toByteArray()) }
                }
                else -> exchange.sendResponseHeaders(etagStatus, -1)
            }
            // Closing the exchange ends the response on paths that never opened the body stream.
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun url(path: String) = URL("http://127.0.0.1:${server.address.port}$path")

    private fun run(download: URLDownload): Pair<Boolean, Exception?> {
        var result: Pair<Boolean, Exception?>? = null
        // The listener also checks that completion arrives on the main thread.
        download.listener = object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper())
                result = success to e
            }
        }
        queue.queueDownload(download)
        // The queue works on other threads, so the result is only set once the main looper runs
        // the posted completion.
        awaitMainLooper { result != null }
        return result!!
    }

    private fun awaitMainLooper(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // idle runs whatever has been posted to the main looper, and the sleep gives the
            // worker threads time to progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun urlDownloadSendsTheRequestAndReadsStatusHeadersAndBody() {
        val download = queue.downloadToMemory(url("/echo"))
        download.requestMethod = URLDownload.RequestMethod.POST
        download.bearerToken = "token-1"
        download.contentType = "application/json"
        download.bytesToUpload = """{"a":1}""".toByteArray()

        val (success, error) = run(download)
        assertTrue(success)
        assertNull(error)
        // 201 shows the status is read as sent, not just as success.
        assertEquals(201, download.httpStatusCode)
        assertEquals("POST", download.getResponseHeader("X-Method"))
        assertEquals("Bearer token-1", download.getResponseHeader("X-Authorization"))
        assertEquals("application/json", download.getResponseHeader("X-Content-Type"))
        assertEquals("""{"a":1}""", download.responseAsUTF8String)

        // A 2xx body of a file download goes to the file.
        val file = File(Files.createTempDirectory("download").toFile(), "sub/file.bin")
        // Only the temporary directory exists, so the download is expected to create the "sub"
        // folder before writing the file.
        val fileDownload = queue.downloadToFile(url("/echo"), file)
        fileDownload.requestMethod = URLDownload.RequestMethod.POST
        fileDownload.bytesToUpload = byteArrayOf(1, 2, 3)
        assertTrue(run(fileDownload).first)
        assertArrayEquals(byteArrayOf(1, 2, 3), file.readBytes())
    }

    @Test
    fun urlDownloadWithoutAResponseFails() {
        // Opens a socket and closes it right away, leaving a port that nothing listens on, so the
        // connection is refused.
        val closedPort = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val download = queue.downloadToMemory(URL("http://127.0.0.1:$closedPort/"))
        download.maxRetryCount = 1

        val (success, error) = run(download)
        assertFalse(success)
        assertNotNull(error)
        // With no response at all, httpStatusCode stays 0.
        assertEquals(0, download.httpStatusCode)
    }

    @Test
    fun etagDownloadKeepsTheEtagOnNotModifiedAndDropsItAfterAFailure() {
        // Acts as the delegate's persistent ETag store across the downloads below.
        var storedEtag: String? = null
        // Each call builds a fresh EtagDownload and returns its result together with the
        // If-None-Match header the server saw, which is "" when none was sent.
        fun download(): Pair<EtagDownload.Result, String?> {
            var outcome: Pair<EtagDownload.Result, String?>? = null
            EtagDownload(queue.downloadToMemory(url("/etag")), queue).download(object : EtagDownload.Delegate {
                override fun getEtag(): String? = storedEtag

                override fun setEtag(etag: String?) {
                    storedEtag = etag
                }

                override fun onDownloadCompleted(download: URLDownload, result: EtagDownload.Result) {
                    // The server reports the If-None-Match it was sent.
                    outcome = result to download.getResponseHeader("X-If-None-Match")
                }
            })
            awaitMainLooper { outcome != null }
            return outcome!!
        }

        // With nothing stored, no If-None-Match is sent; the server's "v1" is then stored.
        assertEquals(EtagDownload.Result.SUCCESS to "", download())
        assertEquals("\"v1\"", storedEtag)

        // The second request sends "v1" and receives 304, and the stored ETag is left as it was.
        assertEquals(EtagDownload.Result.NOT_MODIFIED to "\"v1\"", download())
        assertEquals("\"v1\"", storedEtag)

        etagStatus = 500
        // A 500 reports FAILED and clears the stored ETag through setEtag(null).
        assertEquals(EtagDownload.Result.FAILED to "\"v1\"", download())
        assertNull(storedEtag)

        // With the ETag dropped, the next request asks for the whole body again.
        etagStatus = 200
        assertEquals(EtagDownload.Result.SUCCESS to "", download())
    }

    @Test
    fun etagDownloadCalledAgainInFlightCompletesBothCalls() {
        // A single EtagDownload is shared by both calls.
        val etagDownload = EtagDownload(queue.downloadToMemory(url("/etag")), queue)
        val results = mutableListOf<Pair<Int, EtagDownload.Result>>()
        // Both calls are made before the main looper runs, so the second arrives while the first
        // is still in flight.
        repeat(2) { call ->
            etagDownload.download(object : EtagDownload.Delegate {
                override fun getEtag(): String? = null

                override fun setEtag(etag: String?) = Unit

                override fun onDownloadCompleted(download: URLDownload, result: EtagDownload.Result) {
                    results += call to result
                }
            })
        }
        awaitMainLooper { results.size == 2 }
        // Each call's own delegate hears of the one request.
        assertEquals(listOf(0 to EtagDownload.Result.SUCCESS, 1 to EtagDownload.Result.SUCCESS), results)
    }
}
