/*
 * Declares the single operation that shows the login screen from a given activity.
 */
package fi.selbenix.booksappui.login

import android.app.Activity

interface LoginPresenter {
    fun presentLogin(activity: Activity)
}
