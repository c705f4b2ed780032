/*
 * Works as a Picasso Transformation: transform returns a blurred copy and recycles inputs it no
 * longer needs, and key names the radius so cached blurs of different radii stay apart. The radius
 * is in downscaled pixels, worked out once per instance from the screen density.
 */
package fi.selbenix.booklibraryui.picassotransformations

import android.content.Context
import android.graphics.Bitmap
import com.squareup.picasso.Transformation
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Blurs a loaded cover for use as a background: the bitmap is scaled down, then three box-blur
 * passes in each direction (close to a Gaussian) run over its pixels.
 */
class BlurTransformation(context: Context) : Transformation {
    /**
     * Example: at density 2.0, 12 * 2 / 4 = 6 px on the quarter-size bitmap; never below 1.
     */
    private val radius = max(1, (RADIUS_DP * context.resources.displayMetrics.density / SCALE_DOWN).roundToInt())

    override fun transform(source: Bitmap): Bitmap {
        // Integer division; max keeps a bitmap under 4 px at 1 px, e.g. width 3 gives 1.
        val width = max(1, source.width / SCALE_DOWN)
        val height = max(1, source.height / SCALE_DOWN)
        val scaled = Bitmap.createScaledBitmap(source, width, height, true)
        val pixels = IntArray(width * height)
        scaled.getPixels(pixels, 0, width, 0, 0, width, height)
        val buffer = IntArray(pixels.size)
        // Each pass blurs rows from pixels into buffer, then columns back into pixels, so the
        // result ends in pixels.
        repeat(PASSES) {
            boxBlur(pixels, buffer, width, height, radius, horizontal = true)
            boxBlur(buffer, pixels, width, height, radius, horizontal = false)
        }
        val result = scaled.copy(Bitmap.Config.ARGB_8888, true)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        // createScaledBitmap can return source itself, so only a distinct intermediate is
        // recycled; Picasso expects the source recycled when a new bitmap is returned.
        if (scaled != source && scaled != result) scaled.recycle()
        if (result != source) source.recycle()
        return result
    }

    override fun key(): String = "blur(radius=$radius)"

    companion object {
        private const val RADIUS_DP = 12f
        private const val SCALE_DOWN = 4
        private const val PASSES = 3

        /**
         * One running-sum box blur along rows (or columns) from [input] into [output]; edge pixels
         * are repeated beyond the border.
         */
        internal fun boxBlur(input: IntArray, output: IntArray, width: Int, height: Int, radius: Int, horizontal: Boolean) {
            val lines = if (horizontal) height else width
            val length = if (horizontal) width else height
            // Sums are divided by the full window even at edges, since clamping repeats edge
            // pixels to fill it.
            val window = 2 * radius + 1
            for (line in 0 until lines) {
                fun index(i: Int): Int {
                    val clamped = i.coerceIn(0, length - 1)
                    return if (horizontal) line * width + clamped else clamped * width + line
                }
                var a = 0; var r = 0; var g = 0; var b = 0
                for (i in -radius..radius) {
                    val p = input[index(i)]
                    a += p ushr 24; r += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
                }
                for (i in 0 until length) {
                    // Writes the window mean for i, then slides the window: drops i - radius and
                    // adds i + radius + 1, so each step costs the same whatever the radius.
                    output[index(i)] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                    val outgoing = input[index(i - radius)]
                    val incoming = input[index(i + radius + 1)]
                    a += (incoming ushr 24) - (outgoing ushr 24)
                    r += ((incoming shr 16) and 0xff) - ((outgoing shr 16) and 0xff)
                    g += ((incoming shr 8) and 0xff) - ((outgoing shr 8) and 0xff)
                    b += (incoming and 0xff) - (outgoing and 0xff)
                }
            }
        }
    }
}
