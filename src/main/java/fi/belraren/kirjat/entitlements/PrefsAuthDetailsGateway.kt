/*
 * Keeps the username and password in SharedPreferences under two fixed keys, reading both fresh on
 * each property access and writing or removing them together in one edit. configure must run
 * before any other member, because the preferences field is lateinit and reading it earlier
 * throws.
 */
package fi.belraren.kirjat.entitlements

import android.content.SharedPreferences

private const val KEY_USERNAME = "almatalentkirjatusername"
private const val KEY_PASSWORD = "almatalentkirjatpassword"

/**
 * An object responsible for storing the authentication details (username & password)
 * used to obtain entitlement tokens.
 */
internal object PrefsAuthDetailsGateway : AuthDetailsGateway {
    private lateinit var preferences: SharedPreferences

    fun configure(preferences: SharedPreferences) {
        this.preferences = preferences
    }

    override val username: String? get() = preferences.getString(KEY_USERNAME, null)
    override val password: String? get() = preferences.getString(KEY_PASSWORD, null)

    override fun setAuthDetails(username: String?, password: String?) {
        with(preferences.edit()) {
            // Both keys go into one edit, so apply() stores them together; a null argument removes
            // that key, as putString with null does in SharedPreferences.
            putString(KEY_USERNAME, username)
            putString(KEY_PASSWORD, password)
            apply()
        }
    }

    override fun clear() {
        with(preferences.edit()) {
            remove(KEY_USERNAME)
            remove(KEY_PASSWORD)
            apply()
        }
    }

}
