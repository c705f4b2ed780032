/*
 * Describes a cover's source URL, its source pixel size and the drawable shown when it cannot be
 * loaded, with shared presets for missing covers.
 */
package fi.selbenix.booklibraryui.imageloading

import androidx.annotation.DrawableRes
import fi.selbenix.common.IntSize
import java.net.URL

public data class CoverInfo(
    val url: URL?,
    val width: Int,
    val height: Int,
    @DrawableRes val fallbackDrawable: Int,
) {
    /**
     * Keeps the aspect ratio, so a 200x300 cover at target 100 gives 100x150.
     */
    public fun resizedDimensions(targetWidth: Int): IntSize =
        CoverImageLoading.coverDimensions(targetWidth, width, height)

    public companion object {
        public val empty: CoverInfo = CoverInfo(
            url = null,
            width = 0,
            height = 0,
            fallbackDrawable = FALLBACK_DEFAULT,
        )

        public val emptyPlaylist: CoverInfo = CoverInfo(
            url = null,
            width = 256,
            height = 256,
            fallbackDrawable = FALLBACK_PLAYLIST,
        )
    }
}
