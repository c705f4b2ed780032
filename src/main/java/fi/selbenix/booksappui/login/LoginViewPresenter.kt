/*
 * Decides whether to start the login activity. A flag in private shared preferences, written when
 * the login screen is dismissed, permanently stops automatic presentation through
 * presentLoginIfNeeded. presentLogin itself checks only that the content state is READY.
 */
package fi.selbenix.booksappui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import fi.selbenix.booklibraryui.ContentState
import fi.selbenix.common.Log

private const val LOGIN_PRESENTER_PREFS = "login_presenter_prefs"
private const val KEY_LOGIN_VIEW_DISMISSED = "login_view_dismissed"

class LoginViewPresenter(
    private val context: Context,
    private val contentState: ContentState,
) : LoginPresenter {
    /**
     * Opens the same preferences file as the companion helpers, so a flag written by
     * loginViewDismissed from any context is seen here.
     */
    private val preferences: SharedPreferences = preferences(context)

    companion object {
        fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences(
                LOGIN_PRESENTER_PREFS,
                Context.MODE_PRIVATE,
            )

        fun loginViewDismissed(context: Context) {
            // apply updates the in-memory value at once and writes it to disk asynchronously.
            preferences(context).edit().putBoolean(KEY_LOGIN_VIEW_DISMISSED, true).apply()
        }
    }

    fun presentLoginIfNeeded(activity: Activity) {
        // Defaults to false, so login is offered until the first dismissal; nothing here resets
        // the flag.
        if (preferences.getBoolean(KEY_LOGIN_VIEW_DISMISSED, false)) {
            Log.debug { "Login view has been dismissed, not showing again" }
        } else {
            presentLogin(activity)
        }
    }

    override fun presentLogin(activity: Activity) {
        // Any state other than READY skips presentation, and nothing here retries it later.
        if (contentState.state != ContentState.State.READY) {
            Log.debug { "App not ready yet, not showing login" }
            return
        }

        activity.startActivity(
            Intent(
                activity,
                LoginActivity::class.java,
            ),
        )
    }
}
