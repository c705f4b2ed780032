package fi.selbenix.booklibraryui.binding

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

/** The font resource [id], or null when it is missing or cannot be loaded. */
fun Context.getFontOrNull(@FontRes id: Int): Typeface? =
    try {
        ResourcesCompat.getFont(this, id)
    } catch (e: Resources.NotFoundException) {
        null
    }
