/*
 * Stores the current push token and the token it replaced in SharedPreferences, so the replaced
 * one can be deregistered later. Only updateToken can change the current token, while callers may
 * read or set the pending token.
 */
package fi.selbenix.booksappui.notifications

import android.content.SharedPreferences
import fi.selbenix.common.extensions.editAndApply

/**
 * Gateway to interact with SharedPreferences related to push notifications.
 */
internal class TokenPreferencesGateway(private val preferences: SharedPreferences) {
    var pushToken: String?
        get() = preferences.getString(KEY_PUSH_TOKEN, null)
        private set(value) = preferences.editAndApply {
            putString(KEY_PUSH_TOKEN, value)
        }

    var pushTokenPendingForDeregister: String?
        get() = preferences.getString(KEY_PENDING_PUSH_TOKEN, null)
        set(value) = preferences.editAndApply {
            putString(KEY_PENDING_PUSH_TOKEN, value)
        }

    fun updateToken(token: String) {
        // This must run before the next line, or the old token is lost; if no token was stored
        // yet, the pending value is written as null.
        pushTokenPendingForDeregister = pushToken
        pushToken = token
    }

    companion object {
        private const val KEY_PUSH_TOKEN = "push_instance_token"
        private const val KEY_PENDING_PUSH_TOKEN = "pending_token"
    }
}
