/*
 * Acts as both factory and queue: downloadToMemory and downloadToFile only build URLDownload
 * objects, and queueDownload runs one on a pool of four daemon threads. Each task calls perform
 * with the shared engine, turns a thrown exception into the failure value, logs it, and posts the
 * listener call to the main looper.
 */
package fi.selbenix.common.urldownload

import android.content.Context
import android.os.Handler
import android.os.Looper
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import java.io.File
import java.io.InterruptedIOException
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import org.chromium.net.CronetEngine

/**
 * Runs downloads on a few background threads through one Cronet engine, made on first use. Each
 * download's listener is called on the main thread.
 */
open class URLDownloadQueue(
    private val name: String,
    context: Context,
) : IUrlDownloadQueue, UrlDownloadFactory {

    /**
     * Used when it is non-null, otherwise the given context; the engine is built from this
     * context.
     */
    private val applicationContext: Context = context.applicationContext ?: context
    private val mainHandler = Handler(Looper.getMainLooper())
    private val executor: ExecutorService = Executors.newFixedThreadPool(MAX_CONCURRENT_DOWNLOADS, threadFactory())

    @Volatile
    private var engine: CronetEngine? = null

    override val urlDownloadFactory: UrlDownloadFactory
        get() = this

    override fun downloadToMemory(url: URL): URLDownload = URLDownload(url, null)

    override fun downloadToFile(url: URL, file: File): URLDownload = URLDownload(url, file)

    override fun queueDownload(download: URLDownload) {
        // A download canceled while it waited in the queue skips perform, but its listener is
        // still told of the failure.
        executor.execute {
            val failure = try {
                if (download.isCancelled) {
                    InterruptedIOException("Download canceled: ${download.url}")
                } else {
                    download.perform(engine())
                }
            } catch (e: Exception) {
                e
            }
            if (failure != null) {
                Log.debug { "Download of ${download.url} failed: $failure" }
            }
            // The listener is read when the posted block runs, so one set or cleared after the
            // download finished still applies.
            mainHandler.post {
                download.listener?.onCompletion(download, failure == null, failure)
            }
        }
    }

    @Synchronized
    private fun engine(): CronetEngine {
        // Synchronized, so threads calling at the same time on first use end up with a single
        // engine; later calls return the stored one.
        return engine ?: CronetFactory.create(applicationContext, false).also { engine = it }
    }

    private fun threadFactory(): ThreadFactory {
        // Threads are named "<name>-1", "<name>-2" and so on; as daemon threads they do not keep
        // the JVM alive.
        val count = AtomicInteger()
        return ThreadFactory { runnable ->
            Thread(runnable, "$name-${count.incrementAndGet()}").apply { isDaemon = true }
        }
    }

    private companion object {
        const val MAX_CONCURRENT_DOWNLOADS = 4
    }
}
