package fi.selbenix.booklibraryui.binding

import android.graphics.drawable.Drawable

import androidx.annotation.IdRes

/**
 * Drawable with an optional layer id and one state, for layerList and selector.
 */
data class DrawableItem(
    val drawable: Drawable,
    @IdRes val id: Int? = null,
    val state: Int? = null
)
