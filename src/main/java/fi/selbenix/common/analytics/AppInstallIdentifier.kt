package fi.selbenix.common.analytics

import android.content.SharedPreferences
import fi.selbenix.common.extensions.editAndApply
import java.util.UUID

/**
 * An id made on first use and kept in the preferences, so it stays the same until the app is
 * reinstalled or its data cleared.
 */
class AppInstallIdentifier(private val preferences: SharedPreferences) {
    val id: String
        @Synchronized get() {
            preferences.getString(KEY, null)?.let { return it }
            val created = UUID.randomUUID().toString()
            preferences.editAndApply { putString(KEY, created) }
            return created
        }

    private companion object {
        const val KEY = "app_install_identifier"
    }
}
