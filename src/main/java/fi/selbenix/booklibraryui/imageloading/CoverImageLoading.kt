/*
 * Wraps a Picasso instance to load cover art into ImageViews. Remote covers are requested through
 * ScaledImageUrlProvider at the given width and height, then optionally resized on the device or
 * blurred. A drawable is shown when there is no URL. The companion computes aspect-preserving
 * sizes that CoverInfo uses.
 */
package fi.selbenix.booklibraryui.imageloading

import android.content.Context
import android.widget.ImageView
import com.squareup.picasso.Picasso
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.picassotransformations.BlurTransformation
import fi.selbenix.common.IntSize
import fi.selbenix.common.ui.ScaledImageUrlProvider
import java.net.URL

public class CoverImageLoading(
    private val picasso: Picasso,
) {
    public fun loadCover(
        imageUrl: URL?,
        view: ImageView,
        width: Int,
        height: Int,
        targetWidth: Int? = null,
        targetHeight: Int? = null,
        fallbackDrawable: Int = R.drawable.booklibraryui_missing_cover,
    ) {
        if (imageUrl != null) {
            picasso.load(ScaledImageUrlProvider.scaledImageUrl(imageUrl.toString(), width = width, height = height, scale = 1)).apply {
                // Resizing happens only when both target values are given; passing just one is
                // ignored.
                if (targetWidth != null && targetHeight != null) {
                    this.resize(targetWidth, targetHeight)
                }
            }.into(view)
        } else {
            picasso.load(fallbackDrawable).into(view)
        }
    }

    public fun loadBlurredCover(
        context: Context?,
        imageUrl: URL?,
        view: ImageView,
        width: Int,
        height: Int,
    ) {
        // With no context or URL the view is left untouched, so any earlier image stays visible.
        if (null == context || null == imageUrl) {
            return
        }
        picasso
            .load(ScaledImageUrlProvider.scaledImageUrl(imageUrl.toString(), width = width, height = height, scale = 1))
            .transform(BlurTransformation(context))
            .into(view)
    }

    public fun loadImage(imageUrl: String?, width: Int, view: ImageView) {
        if (null == imageUrl) {
            return
        }
        // A height of 0 lets Picasso derive the height from the width, keeping the aspect ratio.
        picasso.load(imageUrl).resize(width, 0).into(view)
    }

    public companion object {
        public fun coverDimensions(targetWidth: Int, sourceWidth: Int, sourceHeight: Int): IntSize {
            // A 400x600 source at target 100 gives scale 0.25 and 100x150; a zero source width
            // gives height 0.
            val scale = if (sourceWidth > 0) targetWidth.toFloat() / sourceWidth else 0f
            return IntSize(targetWidth, (sourceHeight * scale).toInt())
        }
    }
}
