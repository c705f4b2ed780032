package fi.selbenix.common.extensions

import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.net.URL
import org.json.JSONObject

fun URL.androidUri(): Uri = Uri.parse(toString())

/**
 * Runs block on an editor and applies the edits.
 */
fun SharedPreferences.editAndApply(block: SharedPreferences.Editor.() -> Unit) {
    edit().apply(block).apply()
}

/**
 * All the maps' entries in one map; for a key found in several maps the last one wins.
 */
fun <K, V> Iterable<Map<K, V>>.flatten(): Map<K, V> {
    val result = LinkedHashMap<K, V>()
    forEach { result.putAll(it) }
    return result
}

/**
 * Null for null, empty or blank strings, else the string.
 */
fun String?.ifNotNullOrBlank(): String? = if (isNullOrBlank()) null else this

/**
 * The string under key; null when the key is missing or its value is null.
 */
fun JSONObject.optStringOrNull(key: String): String? {
    if (!has(key) || isNull(key)) return null
    return optString(key)
}

fun ImageView.setTintColorFromInt(color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}

/**
 * A colour resource as the tint; null clears the tint.
 */
fun ImageView.setTintColorFromResource(@ColorRes colorRes: Int?) {
    imageTintList = colorRes?.let { ColorStateList.valueOf(ContextCompat.getColor(context, it)) }
}

/**
 * Tints the compound drawables of the view.
 */
fun TextView.setDrawableTintColorFromInt(color: Int) {
    compoundDrawableTintList = ColorStateList.valueOf(color)
}
