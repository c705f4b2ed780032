/*
 * Records, for each GUID, the time it was last accessed as epoch milliseconds in private
 * preferences, keyed by the GUID's string form.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import java.util.Date

class LastAccessedStore(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("fi.selbenix.booklibraryui.LastAccessedStore", Context.MODE_PRIVATE)

    fun lastAccessDate(guid: Guid): Date? {
        // A default of -1 marks a missing key, and any non-negative stored time becomes a Date.
        val lastAccessed = preferences.getLong(guid.toString(), -1L)
        return if (lastAccessed >= 0) {
            Date(lastAccessed)
        } else {
            null
        }
    }

    fun setLastAccessDate(guids: Collection<Guid>) {
        val now = Date()

        guids.forEach { guid ->
            Log.debug { "Setting last access date for '$guid' to '$now'" }
            // Each GUID gets its own edit and apply, and all of them share one timestamp taken
            // before the loop.
            preferences.edit().putLong(guid.toString(), now.time).apply()
        }
    }
}
