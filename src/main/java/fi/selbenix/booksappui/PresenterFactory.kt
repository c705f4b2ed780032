package fi.selbenix.booksappui

import android.content.Context

import fi.selbenix.booklibraryui.ContentState
import fi.selbenix.booksappui.login.LoginViewPresenter

/**
 * Creates instances of presenters for the specific implementation of this app.
 */
class PresenterFactory(
    private val context: Context,
    private val contentState: ContentState,
) {
    /**
     * Creates an instance of the LoginViewPresenter.
     */
    fun loginViewPresenter(): LoginViewPresenter {
        // Each call builds a new presenter; nothing is cached, so the caller owns its lifetime.
        return LoginViewPresenter(context, contentState)
    }
}
