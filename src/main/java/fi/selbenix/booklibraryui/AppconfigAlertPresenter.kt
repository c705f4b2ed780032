/*
 * Shows the appconfig's alert, if any, keeping its last-shown times in preferences named after
 * this class.
 */
package fi.selbenix.booklibraryui

import android.content.Context

import fi.selbenix.common.appconfig.BooksConfig

object AppconfigAlertPresenter {

    fun presentAlert(context: Context, appconfig: BooksConfig, onComplete: (() -> Unit)? = null) {
        AlertPresenter.presentAlert(context, AppconfigAlertPresenter::class.java.name, appconfig.alert, onComplete)
    }

}
