package fi.selbenix.common

import android.content.SharedPreferences
import com.google.gson.JsonElement
import java.util.Date
import kotlinx.serialization.json.JsonObject

/**
 * A date stored with putDate, or null when none is stored.
 */
fun SharedPreferences.getDate(key: String): Date? {
    if (!contains(key)) return null
    return Date(getLong(key, 0L))
}

fun SharedPreferences.Editor.putDate(key: String, value: Date): SharedPreferences.Editor {
    return putLong(key, value.time)
}

fun JsonObject.has(key: String): Boolean = containsKey(key)

/**
 * The string of a JSON string or number; null for null, objects and arrays.
 */
val JsonElement.stringValueOrNull: String?
    get() = if (isJsonPrimitive) asString else null
