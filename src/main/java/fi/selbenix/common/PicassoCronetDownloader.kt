/*
 * Adapts a Cronet engine to Picasso's Downloader interface. load opens an HttpURLConnection
 * through the engine for the request URL and decides whether the HTTP cache may be used, from the
 * request's cache control and current connectivity. It then wraps the response stream in an OkHttp
 * Response. Statuses of 300 or above become IOException instead. The companion builds an instance
 * from a given engine, or from a context by creating a disk-cached engine off the main thread, and
 * can remove a legacy cache directory.
 */
package fi.selbenix.common

import android.content.Context
import com.squareup.picasso.Downloader
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.urldownload.CronetFactory
import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.CacheControl
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Okio
import org.chromium.net.CronetEngine

internal class PicassoCronetDownloader(
    private val cronetEngine: CronetEngine,
    private val networkStateProvider: NetworkStateProvider
) : Downloader {
    companion object {
        fun create(
            networkStateProvider: NetworkStateProvider,
            cronetEngine: CronetEngine
        ) = PicassoCronetDownloader(
            cronetEngine = cronetEngine,
            networkStateProvider = networkStateProvider
        )

        fun create(
            context: Context,
            networkStateProvider: NetworkStateProvider,
            cacheDirName: String = "picasso-cache-2"
        ): PicassoCronetDownloader {
            Assertions.assertNotMainThread()
            val directory = cacheDir(context = context, cacheDirName = cacheDirName)
            // The disk cache size is derived from the chosen directory, so the directory is
            // resolved first.
            val cacheConfig = CronetFactory.CacheConfig(
                directory,
                calculateDiskCacheSize(directory)
            )
            return create(networkStateProvider, CronetFactory.create(context, false, cacheConfig))
        }

        fun deleteLegacyPicassoCache(context: Context) {
            val legacyCache = legacyCacheDir(context)
            // Deletion happens only when the legacy directory exists, so repeated calls are
            // harmless no-ops.
            if (legacyCache.exists()) {
                Helpers.deleteDirectory(legacyCache)
            }
        }
    }

    @Throws(IOException::class)
    override fun load(request: Request): Response {
        val connection = cronetEngine
            .openConnection(request.url().url()) as HttpURLConnection

        val cacheControl = request.cacheControl()
        connection.useCaches = this.useCaches(cacheControl)
        connection.connect()

        val responseCode = connection.responseCode
        // Any status from 300 up, including 3xx redirects, ends the load: the connection is
        // disconnected and an IOException carrying the code and message is thrown.
        if (responseCode >= 300) {
            connection.disconnect()
            throw IOException(
                "HTTP " + responseCode.toString() + ": " + connection.responseMessage
            )
        }

        // A missing or non-numeric content-length header yields 0, and parse failures are logged
        // rather than thrown; for example "abc" gives 0L.
        val contentLength = try {
            connection.getHeaderField("content-length")?.toLong()
        } catch (t: Throwable) {
            Log.warn(t)
            null
        } ?: 0L

        // The body reads lazily from the connection's input stream, and the connection is not
        // disconnected here on success.
        return Response.Builder()
            .body(
                ResponseBody.create(
                    try {
                        // A missing header or a lookup failure leaves the body's media type null.
                        connection.getHeaderField("content-type")
                    } catch (t: Throwable) {
                        Log.warn(t)
                        null
                    }?.let { MediaType.parse(it) },
                    contentLength,
                    Okio.buffer(Okio.source(connection.inputStream))
                )
            )
            .request(request)
            .protocol(Protocol.HTTP_2)
            .code(responseCode)
            .message("")
            .build()
    }

    // The cache is always allowed while offline; otherwise only when the request permits it.
    private fun useCaches(cacheControl: CacheControl): Boolean {
        // Example: online, with a request that has no-cache and not only-if-cached, this gives
        // false; the same request offline gives true.
        return !networkStateProvider.isInternetConnectionAvailable ||
                !cacheControl.noCache() || cacheControl.onlyIfCached()
    }

    override fun shutdown() {
        // Shutdown failures are logged and swallowed, so callers never see an exception from here.
        try {
            cronetEngine.shutdown()
        } catch (t: Throwable) {
            Log.warn(t)
        }
    }
}
