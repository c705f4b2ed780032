/*
 * Blurs an image file on a background executor and delivers the result on the main-thread
 * executor. configure must be called first, because blurImage reads both lateinit executors and
 * fails if they are unset. The decoded bitmap is blurred in place with a RenderScript intrinsic
 * blur of radius 25. The completion receives null if decoding or blurring fails.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import fi.selbenix.common.Log
import java.io.File
import java.util.concurrent.Executor

object Blur {
    private lateinit var mainThreadExecutor: Executor
    private lateinit var backgroundExecutor: Executor

    fun configure(mainThreadExecutor: Executor, backgroundExecutor: Executor) {
        this.mainThreadExecutor = mainThreadExecutor
        this.backgroundExecutor = backgroundExecutor
    }

    fun blurImage(context: Context, file: File, completion: (Bitmap?) -> Unit) {
        backgroundExecutor.execute {
            // A file that cannot be decoded yields null, which skips the blur and passes null to
            // the completion.
            var completionBitmap: Bitmap? = BitmapFactory.decodeFile(file.absolutePath)

            completionBitmap?.let { bitmap ->
                var renderScript: RenderScript? = null
                var inputAllocation: Allocation? = null
                var outputAllocation: Allocation? = null
                var scriptIntrinsicBlur: ScriptIntrinsicBlur? = null

                var error = false
                try {
                    renderScript = RenderScript.create(context)
                    renderScript.setMessageHandler(RenderScript.RSMessageHandler())

                    inputAllocation =
                        Allocation.createFromBitmap(
                            renderScript,
                            bitmap,
                            Allocation.MipmapControl.MIPMAP_NONE,
                            Allocation.USAGE_SCRIPT
                        )
                    outputAllocation = Allocation.createTyped(renderScript, inputAllocation?.type)
                    scriptIntrinsicBlur =
                        ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
                    scriptIntrinsicBlur.setInput(inputAllocation)
                    // 25 is the largest radius ScriptIntrinsicBlur accepts.
                    scriptIntrinsicBlur.setRadius(25f)
                    scriptIntrinsicBlur.forEach(outputAllocation)
                    // Writes the blurred pixels back over the decoded bitmap, so no second bitmap
                    // is allocated.
                    outputAllocation.copyTo(bitmap)
                } catch (e: Exception) {
                    Log.error("Error blurring image: ${e.localizedMessage}")

                    error = true
                } finally {
                    renderScript?.destroy()
                    inputAllocation?.destroy()
                    outputAllocation?.destroy()
                    scriptIntrinsicBlur?.destroy()
                }

                if (error) {
                    mainThreadExecutor.execute {
                        completion(null)
                    }

                    // Returns before the final dispatch so that the completion runs only once.
                    return@execute
                }

                completionBitmap = bitmap
            }

            mainThreadExecutor.execute {
                completion(completionBitmap)
            }
        }
    }
}
