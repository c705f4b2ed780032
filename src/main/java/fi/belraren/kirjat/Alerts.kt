/*
 * Shows a content fetch error dialog; pressing OK or cancelling it ends the process with exit code
 * 0.
 */
package fi.belraren.kirjat

import android.content.Context
import androidx.appcompat.app.AlertDialog

object Alerts {
    fun appContentFetchErrorAlert(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.app_content_fetch_error_title))
            .setPositiveButton(context.getString(R.string.ok)) { _, _ -> System.exit(0) }
            .setOnCancelListener { System.exit(0) }
            .create()
            .show()
    }
}
