package fi.selbenix.common.analytics.http

import com.google.gson.Gson
import com.samskivert.mustache.Mustache

/**
 * Wraps a value so that its string form is its JSON serialization. Strings are serialized without the
 * surrounding quotes, and Mustache lambdas are passed through unchanged.
 */

internal class AnalyticsJsonWrapper(private val obj: Any?) {
    private val gson = Gson()

    override fun toString(): String {
        return toJson(obj).toString()
    }

    private fun toJson(value: Any?): Any? {
        if (value != null) {
            return if (value is Mustache.Lambda) {
                value
            } else if (value is String) {
                // Gson quotes and escapes the string, and only the outer quotes are stripped: a"b
                // gives a\"b.
                gson.toJson(value).removeSuffix("\"").removePrefix("\"")
            } else if (!value::class.java.isPrimitive) {
                gson.toJson(value)
            } else {
                value
            }
        }
        // Null gives the text "null" through toString.
        return null
    }
}
