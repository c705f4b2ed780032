/*
 * Wraps platform calls whose form changed between Android versions: each function checks
 * Build.VERSION.SDK_INT or goes through an androidx compat class, with the older deprecated call
 * suppressed. The object keeps no state, and the two looper helpers build a new Handler on each
 * call.
 */
package fi.selbenix.common.utils

import android.app.Service
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Display
import androidx.core.app.NotificationManagerCompat

/**
 * Android calls whose form depends on the platform version.
 */
object AndroidVersionUtils {

    fun packageInfo(context: Context): PackageInfo {
        // From API 33 the flags are passed as PackageInfoFlags; the value 0 asks for no extra
        // fields in both forms.
        return if (Build.VERSION.SDK_INT >= 33) {
            context.packageManager.getPackageInfo(context.packageName, android.content.pm.PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
    }

    /**
     * The preferences file that the default shared preferences used.
     */
    fun legacyPreferences(context: Context): SharedPreferences {
        // The file name is built by hand as packageName + "_preferences", so no PreferenceManager
        // call is needed to reach it.
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    /**
     * True when the active network offers internet access or reports itself connected.
     */
    fun isInternetConnectionAvailable(connectivityManager: ConnectivityManager): Boolean {
        // No active network gives false at once; null capabilities fall through to the deprecated
        // NetworkInfo check.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        @Suppress("DEPRECATION")
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true ||
            connectivityManager.getNetworkInfo(network)?.isConnected == true
    }

    fun display(context: Context): Display? {
        // The as? cast gives null when the service is missing or of another type, and getDisplay
        // itself can return null.
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        return displayManager?.getDisplay(Display.DEFAULT_DISPLAY)
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * A handler on the calling thread's looper, or on the main looper for a thread without one.
     */
    fun currentLooperHandler(): Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    fun mainLooperHandler(): Handler = Handler(Looper.getMainLooper())

    fun stopForegroundCompat(service: Service, removeNotification: Boolean) {
        // The int flags exist from API 24: REMOVE drops the notification, DETACH leaves it shown
        // after the service leaves the foreground.
        if (Build.VERSION.SDK_INT >= 24) {
            service.stopForeground(if (removeNotification) Service.STOP_FOREGROUND_REMOVE else Service.STOP_FOREGROUND_DETACH)
        } else {
            @Suppress("DEPRECATION")
            service.stopForeground(removeNotification)
        }
    }
}
