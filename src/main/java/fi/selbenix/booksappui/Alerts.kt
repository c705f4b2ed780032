/*
 * Builds and shows a modal dialog for each alert kind on the given activity, and AlertReceiver
 * calls four of them when local broadcasts arrive. Dismissing the content-fetch dialog ends the
 * process, while the other dialogs just close. Two of them use the platform dialog inside a try
 * that logs any failure instead of throwing, and the AppCompat ones have no such guard.
 */
package fi.selbenix.booksappui

import android.app.Activity

import androidx.appcompat.app.AlertDialog

import fi.selbenix.common.Log

import kotlin.system.exitProcess

object Alerts {
    fun appContentFetchErrorAlert(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.app_content_fetch_error_title))
            .setPositiveButton(activity.getString(R.string.ok)) { _, _ -> exitProcess(0) }
            .setOnCancelListener { exitProcess(0) }
            .create().show()
    }

    fun entitlementsErrorAlert(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.entitlements_error_title))
            .setMessage(activity.getString(R.string.entitlements_error_message))
            .setPositiveButton(activity.getString(R.string.ok)) { _, _ -> }
            .create().show()
    }

    fun bookOpeningEntitlementsErrorAlert(activity: Activity) {
        // Any Throwable from building or showing the dialog is logged as a warning and is not
        // passed back to the broadcast receiver.
        try {
            android.app.AlertDialog.Builder(activity).apply {
                setTitle(R.string.book_opening_entitlements_error_title)
                setMessage(R.string.book_opening_entitlements_error_message)
                setPositiveButton(R.string.ok) { _, _ -> }
            }.show()
        } catch (throwable: Throwable) {
            Log.warn(throwable)
        }
    }

    fun noAccessErrorAlert(activity: Activity) {
        try {
            android.app.AlertDialog.Builder(activity).apply {
                setTitle(R.string.book_opening_no_access_title)
                setMessage(R.string.book_opening_no_access_message)
                setPositiveButton(R.string.ok) { _, _ -> }
            }.show()
        } catch (throwable: Throwable) {
            Log.warn(throwable)
        }
    }

    fun offlineGracePeriodErrorAlert(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.offline_grace_period_error_title))
            .setMessage(activity.getString(R.string.offline_grace_period_error_message))
            .setPositiveButton(activity.getString(R.string.ok)) { _, _ -> }
            .create().show()
    }
}
