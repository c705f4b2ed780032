/*
 * Backs the token property with one SharedPreferences entry: each read fetches it again and each
 * write applies an edit. configure must be called first, or the lateinit field throws.
 */
package fi.belraren.kirjat.entitlements

import android.content.SharedPreferences

private const val KEY_TOKEN = "almatalentkirjattoken"

internal object PrefsTokenGateway : TokenGateway {
    private lateinit var preferences: SharedPreferences

    fun configure(preferences: SharedPreferences) {
        this.preferences = preferences
    }

    override var token: String?
        get() = preferences.getString(KEY_TOKEN, null)
        set(value) = with(preferences.edit()) {
            putString(KEY_TOKEN, value)
            apply()
        }
}
