/*
 * Asks the user once about push notifications. It shows an optional in-app dialog from the
 * configuration and then, on Android 13 and later, the system POST_NOTIFICATIONS prompt. The
 * activity must register its launcher through setupNotificationPermissionRequest and pass it to
 * presentAlert; the launcher's result then makes the push provider refresh its registration. A
 * shared-preferences flag records that the flow has run, so later calls return at once.
 */
package fi.selbenix.booksappui.notifications

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import fi.selbenix.booksappui.BooksAppProvider
import fi.selbenix.booksappui.R
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.notifications.PushNotificationsConfiguration
import fi.selbenix.common.notifications.PushNotificationsPermissionRequest
import fi.selbenix.common.rx.subscribeBy

const val KEY_APPCONFIG_ALERT_SHOWN = "appconfig_notification_alert_shown"

class NotificationPermissionAlert(
    var config: PushNotificationsConfiguration,
    private val preferences: SharedPreferences,
    private val infoProvider: PushNotificationInfoProvider,
) {
    companion object {
        /**
         * registerForActivityResult has to be called before the activity is started. The callback
         * ignores the grant result and refreshes the registration whether or not permission was
         * given.
         */
        fun setupNotificationPermissionRequest(activity: AppCompatActivity) =
            activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                BooksAppProvider.pushNotifications.single.subscribeBy { notification ->
                    notification.value?.registration?.updateRegistration()
                }
            }
    }

    fun presentAlert(activity: Activity, launcher: ActivityResultLauncher<String>) {
        // Both branches set this flag, but the dialog branch only sets it after a button press, so
        // a dialog left unanswered lets the flow run again.
        if (preferences.getBoolean(KEY_APPCONFIG_ALERT_SHOWN, false)) return

        config.permissionRequest?.let {
            showPermissionRequestAlert(activity, it) { permissionsGiven ->
                preferences.editAndApply {
                    putBoolean(KEY_APPCONFIG_ALERT_SHOWN, true)
                }
                // The dialog's answer is stored here only; the branch without a configured dialog
                // leaves this value untouched.
                infoProvider.notificationsEnabled = permissionsGiven
                // From API 33 the dialog offers only OK, so permissionsGiven is always true there
                // and the system prompt always follows.
                if (permissionsGiven && requiresSystemAlert()) {
                    systemNotificationPermissionRequest(launcher)
                }
            }
        } ?: run {
            // With no configured request, the flag is marked and the system prompt is asked for
            // directly; below API 33 nothing is shown.
            preferences.editAndApply {
                putBoolean(KEY_APPCONFIG_ALERT_SHOWN, true)
            }
            systemNotificationPermissionRequest(launcher)
        }
    }

    private fun systemNotificationPermissionRequest(launcher: ActivityResultLauncher<String>) {
        if (requiresSystemAlert()) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun showPermissionRequestAlert(
        context: Context,
        permissionRequest: PushNotificationsPermissionRequest,
        permissionGiven: (value: Boolean) -> Unit,
    ) {
        AlertDialog.Builder(context).apply {
            setTitle(permissionRequest.title)
            setMessage(permissionRequest.message)
            setCancelable(false)

            // From API 33 the system prompt makes the real choice, so a single OK button is
            // enough; older versions let the dialog itself allow or deny.
            if (requiresSystemAlert()) {
                setPositiveButton(R.string.ok) { _, _ ->
                    permissionGiven(true)
                }
            } else {
                setPositiveButton(R.string.notifications_allow) { _, _ ->
                    permissionGiven(true)
                }
                setNeutralButton(R.string.notifications_dont_allow) { _, _ ->
                    permissionGiven(false)
                }
            }
            create().show()
        }
    }

    private fun requiresSystemAlert(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }
}
