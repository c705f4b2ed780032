package fi.selbenix.common

import android.content.Context
import android.os.Build
import fi.selbenix.common.utils.AndroidVersionUtils

object UserAgent {
    /**
     * "<package>/<version name> (<version code>; Android <release>; <model>)", or null when the
     * package information cannot be read.
     */
    fun getUserAgent(context: Context): String? {
        return try {
            val info = AndroidVersionUtils.packageInfo(context)
            @Suppress("DEPRECATION")
            "${context.packageName}/${info.versionName} (${info.versionCode}; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
        } catch (e: Exception) {
            Log.warn(e)
            null
        }
    }
}
