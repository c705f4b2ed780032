package fi.selbenix.booklibraryui.imageloading

import androidx.annotation.DrawableRes
import fi.selbenix.booklibraryui.R

/** Shown when a book or episode has no cover. */
@DrawableRes
val FALLBACK_DEFAULT: Int = R.drawable.booklibraryui_missing_cover

/** Shown when a playlist has no track to take a cover from. */
@DrawableRes
val FALLBACK_PLAYLIST: Int = R.drawable.booklibraryui_new_playlist_cover

/** This value, or [fallback] when it is zero or negative. */
fun Int.fallbackIfZeroOrNegative(fallback: Int): Int = if (this > 0) this else fallback
