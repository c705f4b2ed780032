/*
 * An end-to-end Robolectric test that runs the position sync reducer store against a local
 * HttpServer. The first upload to /sync/position is answered with 500. The test then expects the
 * server state to be read from /sync/positions, and a later change to be uploaded with a 200
 * answer. The server's handler thread records each request as a "status path body" string in a
 * blocking queue, and the test thread drains that queue. The store, the local store and the
 * networking all run their work through the main Looper, which the test idles explicitly before
 * sending the second change.
 */
package fi.selbenix.booklibraryui.position

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.audiobooks.Position as AudiobookPosition
import fi.selbenix.common.reducerstore.Reducer
import fi.selbenix.common.reducerstore.ReducerStore
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownloadQueue
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PositionSyncUploadTest {
    @Test
    fun positionChangedAfterAFailedUploadIsUploaded() {
        // A blocking queue, because the server's threads add to it while the test thread polls it.
        val requests = LinkedBlockingQueue<String>()
        // Cleared by the first upload, so only that one upload is answered with 500.
        var failNextUpload = true
        // Port 0 lets the system choose a free port, which is read back when the networking URL is
        // built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val upload = exchange.requestURI.path.endsWith("/position")
            // "/sync/positions" does not end with "/position", so reads of the server state are
            // always answered with 200; only uploads can fail.
            val status = if (upload && failNextUpload) 500 else 200
            if (upload) failNextUpload = false
            requests.add("$status ${exchange.requestURI.path} ${String(exchange.requestBody.readBytes())}")
            // Every answer, including the 500, carries a body with an empty positions list.
            val answer = """{"positions":[]}""".toByteArray()
            exchange.sendResponseHeaders(status, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        try {
            val context = RuntimeEnvironment.getApplication()
            val queue = URLDownloadQueue("positions", context)
            // The token stub always reports a token and completes synchronously with a fixed
            // value.
            val tokens = object : TokenProvider {
                override val hasToken = true
                override fun token(reason: TokenProvider.RequestReason, trigger: TokenProvider.TokenRequestTrigger, completion: (String?) -> Unit) =
                    completion("token")
            }
            // Work given to this executor is posted to the main looper and runs only when that
            // looper processes it.
            val main = Executor { Handler(Looper.getMainLooper()).post(it) }
            val reducerContext = PositionSyncReducerContext(
                delay = PositionSyncDelay(),
                localStore = PositionSyncLocalStore(main, File(context.filesDir, "keys"), File(context.filesDir, "positions"), Gson(), main),
                mainExecutor = main,
                networking = PositionSyncNetworking(URL("http://127.0.0.1:${server.address.port}/sync"), queue, queue, Gson(), tokens),
            )
            val store = ReducerStore(
                initialState = PositionSyncState(userKey = "user", deviceKeys = mapOf("user" to "device")),
                reducer = Reducer(reducerContext::reduce),
                executorLooper = Looper.getMainLooper(),
            )
            val content = UUID.fromString("00000000-0000-4000-8000-000000000001")

            // Polls until a request for exactly this path arrives. The spaces around the path keep
            // "/sync/position" from matching "/sync/positions". Requests that do not match are
            // taken off the queue and dropped.
            fun next(path: String): String? {
                var request: String? = null
                waitUntil(10_000) {
                    request = requests.poll()?.takeIf { it.contains(" $path ") }
                    request != null
                }
                return request
            }
            fun change(progress: Double) =
                store.send(UpdateWithAudioPosition(content, AudioPosition(AudiobookPosition(0, (progress * 1000).toLong(), progress))))

            change(0.1)
            assertTrue(next("/sync/position")!!.startsWith("500 "))
            // After the failure the server state is read again; the next change is then uploaded.
            assertTrue(next("/sync/positions") != null)
            // Runs everything already posted to the main looper, so the reply from the reread is
            // handled before the second change is sent.
            shadowOf(Looper.getMainLooper()).idle()
            change(0.2)
            val upload = next("/sync/position")
            // The recorded request string is the failure message; the body must carry the new
            // progress 0.2.
            assertTrue(upload, upload!!.startsWith("200 ") && upload.contains("0.2"))
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }
}
