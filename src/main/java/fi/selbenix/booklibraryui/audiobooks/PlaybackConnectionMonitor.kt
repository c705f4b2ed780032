/*
 * Classifies playback errors into coarse reasons and offers a Single that completes once
 * connectivity is available. waitForConnection caches the Single it builds, so callers share the
 * same one until it succeeds or stopWaitingForConnection clears it. Connection state comes
 * entirely from the NetworkStateProvider.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.media3.datasource.HttpDataSource

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.DownloadError
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLException

/**
 * Tracks connectivity status and classifies network errors.
 */
class PlaybackConnectionMonitor(
    private val networkStateProvider: NetworkStateProvider
) {
    val connectionListener: Observable<Boolean>

    private var waitingForConnection: Single<Unit>? = null

    init {
        connectionListener = networkStateProvider.connectionListener
    }

    enum class ErrorReason {
        NO_NETWORK,
        NETWORK_ERROR,
        NONE
    }

    /**
     * The no-network check runs first and overrides the exception type. With connectivity present,
     * a BadHttpStatus of 503 gives NETWORK_ERROR, while 404 gives NONE.
     */
    fun errorReason(exception: Throwable) = when {
        !networkStateProvider.isInternetConnectionAvailable -> ErrorReason.NO_NETWORK

        exception is AudiobooksError.BadHttpStatus -> {
            if (exception.statusCode >= 500) {
                ErrorReason.NETWORK_ERROR
            } else {
                ErrorReason.NONE
            }
        }

        exception is HttpDataSource.HttpDataSourceException ||
            exception is SocketTimeoutException ||
            exception is DownloadError ||
            exception is SSLException -> ErrorReason.NETWORK_ERROR

        // Only a plain IOException, not a subclass, counts as a network error.
        exception is IOException -> {
            // Subclasses that count as network errors are matched above. Any other subclass, such
            // as FileNotFoundException, gives NONE.
            if (exception::class.java.name == "java.io.IOException") {
                ErrorReason.NETWORK_ERROR
            } else {
                ErrorReason.NONE
            }
        }

        else -> ErrorReason.NONE
    }

    fun waitForConnection(): Single<Unit> {
        Log.debug { "Waiting for connection" }
        // Later callers get the cached Single instead of a new one.
        waitingForConnection?.let { return it }

        val single = if (networkStateProvider.isInternetConnectionAvailable) {
            Log.debug { "Connection already available, delaying" }
            // Even when already connected, the Single waits one second on the UI executor before
            // succeeding, then clears the cache.
            Single.just(Unit).delay(1, TimeUnit.SECONDS, Schedulers.from(ExecutorPool.uiExecutor))
                .doOnSuccess { waitingForConnection = null }
        } else {
            // Otherwise the Single succeeds on the first true emission and clears the cache inside
            // map.
            networkStateProvider.connectionListener
                .filter { it == true }
                .map {
                    waitingForConnection = null
                    Log.debug { "Connection available" }
                }
                .firstOrError()
        }

        waitingForConnection = single
        return single
    }

    fun stopWaitingForConnection() {
        // This only forgets the cached Single. Existing subscribers keep waiting.
        waitingForConnection = null
    }

    fun onDestroy() {
        stopWaitingForConnection()
        // Also turns off monitoring in the provider, so onDestroy is meant as the last call.
        networkStateProvider.setMonitoringEnabled(false)
    }
}
