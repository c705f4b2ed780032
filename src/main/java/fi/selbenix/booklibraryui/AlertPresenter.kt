/*
 * Decides whether an appconfig alert should be shown and shows it as a dialog that lists its
 * buttons, keeping a last-shown time per alert identifier in the named SharedPreferences file.
 * presentAlert either calls showAlert or calls onComplete straight away. The dialog then calls
 * onComplete when a button is picked or the dialog is cancelled, except for ALWAYS_QUIT alerts,
 * which end the process instead.
 */
package fi.selbenix.booklibraryui

import android.app.AlertDialog
import android.content.Context

import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.AlertDescription
import fi.selbenix.common.utils.AndroidVersionUtils

import java.util.Date

object AlertPresenter {

    fun presentAlert(context: Context, preferencesName: String, alertDescription: AlertDescription?, onComplete: (() -> Unit)? = null) {
        val prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

        if (alertDescription == null) {
            Log.debug { "No alert to present." }
            onComplete?.invoke()
            return
        }
        
        val versionCode = AndroidVersionUtils.packageInfo(context).versionCode
        val versionCutoff = alertDescription.maxVersion
        val prefsKey = "lastshown " + alertDescription.identifier
        // 0 means never shown: ONCE alerts show only while this is still 0, and ALWAYS alerts show
        // again after more than 300000 ms, e.g. 6 minutes after the last show.
        val lastShown = prefs.getLong(prefsKey, 0)
        val now = Date().time
        val fiveMinutesMs = 5*60*1000

        val shouldShowAlwaysNag = alertDescription.nagType == AlertDescription.NagType.ALWAYS && now - lastShown > fiveMinutesMs.toLong()
        val shouldShowOnceNag = alertDescription.nagType == AlertDescription.NagType.ONCE && lastShown == 0.toLong()
        val shouldShowNoDismissNag = alertDescription.nagType == AlertDescription.NagType.ALWAYS_QUIT

        // Above maxVersion the alert is skipped for every nag type, e.g. maxVersion 40 skips
        // version code 41 but still shows on 40.
        if (versionCutoff != null && versionCode > versionCutoff) {
            onComplete?.invoke()
        } else if (shouldShowAlwaysNag || shouldShowOnceNag || shouldShowNoDismissNag) {
            showAlert(context, alertDescription, onComplete)
            // The time is stored when the dialog appears, not when the user answers it.
            prefs.edit().putLong(prefsKey, now).apply()
        } else {
            onComplete?.invoke()
        }
    }

    private fun showAlert(context: Context, alertDescription: AlertDescription, onComplete: (() -> Unit)?) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(alertDescription.title)
        builder.setItems(alertDescription.buttons.map { it.title }.toTypedArray()) { _, which ->
            alertDescription.buttons[which].actionUrl?.let {
                CommonIntentLauncher.openUrl(it.toString(), context)
            }
            if (alertDescription.nagType == AlertDescription.NagType.ALWAYS_QUIT) {
                System.exit(0)
            } else {
                onComplete?.invoke()
            }
        }
        builder.setOnCancelListener { _ ->
            if (alertDescription.nagType == AlertDescription.NagType.ALWAYS_QUIT) {
                System.exit(0)
            } else {
                onComplete?.invoke()
            }
        }
        builder.create().show()
    }

}
