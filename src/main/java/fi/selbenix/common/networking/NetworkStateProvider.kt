/*
 * Reports whether the device has internet by reading the connectivity service on each request.
 * While monitoring is on, a default-network callback posts each network event to the main thread,
 * where the state is read afresh and pushed into a BehaviorSubject whose subscribers see only real
 * changes. Without a ConnectivityManager the state is always true and monitoring stays off.
 */
package fi.selbenix.common.networking

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Whether the device has an internet connection, from Android's connectivity state. While
 * monitoring is on, [connectionListener] gives each change (and the current state on subscribe).
 */
class NetworkStateProvider(
    context: Context,
    monitorValue: Boolean = false,
) {
    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Seeded during construction, so it relies on connectivityManager being initialized on an
     * earlier line.
     */
    private val connectionSubject = BehaviorSubject.createDefault(currentState())
    private var monitoring = false

    /**
     * The events carry no state of their own; each one only triggers a fresh read.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = postUpdate()
        override fun onLost(network: Network) = postUpdate()
        override fun onUnavailable() = postUpdate()
    }

    val isInternetConnectionAvailable: Boolean
        get() = currentState()

    val connectionListener: Observable<Boolean>
        get() = connectionSubject.distinctUntilChanged()

    init {
        setMonitoringEnabled(monitorValue)
    }

    fun setMonitoringEnabled(enabled: Boolean) {
        val manager = connectivityManager ?: return
        // Keeps register and unregister calls paired, because repeated calls with the same value
        // do nothing.
        if (enabled == monitoring) return
        monitoring = enabled
        try {
            if (enabled) {
                manager.registerDefaultNetworkCallback(networkCallback)
                // Replaces the value captured at construction, which may be stale by now.
                connectionSubject.onNext(currentState())
            } else {
                manager.unregisterNetworkCallback(networkCallback)
            }
        } catch (e: RuntimeException) {
            Log.warn(e)
        }
    }

    private fun postUpdate() {
        mainHandler.post { connectionSubject.onNext(currentState()) }
    }

    private fun currentState(): Boolean {
        val manager = connectivityManager ?: return true
        return AndroidVersionUtils.isInternetConnectionAvailable(manager)
    }
}
