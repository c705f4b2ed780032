package fi.selbenix.common.ui

import android.net.Uri

object ScaledImageUrlProvider {
    /**
     * The image URL asking the image service for the given size in pixels (0 leaves that side
     * free) at the given scale.
     */
    fun scaledImageUrl(url: String, width: Int, height: Int, scale: Int = 1): String {
        val builder = Uri.parse(url).buildUpon()
        if (width > 0) builder.appendQueryParameter("width", width.toString())
        if (height > 0) builder.appendQueryParameter("height", height.toString())
        builder.appendQueryParameter("scale", scale.toString())
        return builder.build().toString()
    }
}
