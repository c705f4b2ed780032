/*
 * Hands a URL to whatever app handles ACTION_VIEW for it.
 */
package fi.selbenix.common.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import fi.selbenix.common.Log
import java.net.URL

object CustomTabLauncher {
    /**
     * Opens url in the browser, over the activity.
     */
    fun openWebView(activity: Activity, url: URL) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())))
        } catch (e: ActivityNotFoundException) {
            // No app can open the URL; the failure is logged and the call returns.
            Log.warn(e)
        }
    }
}
