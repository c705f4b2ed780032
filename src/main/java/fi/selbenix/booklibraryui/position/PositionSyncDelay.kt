/*
 * Creates effects that schedule or cancel a single pending UploadPositions command, throttled so
 * an upload follows the previous one by at least 30 seconds.
 */
package fi.selbenix.booklibraryui.position

import android.os.Handler
import fi.selbenix.common.reducerstore.Effect
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postAtTime

class PositionSyncDelay
{
    private val handler: Handler = AndroidVersionUtils.currentLooperHandler()

    fun scheduleUploadPositions(previous: Long?, clock: () -> Long): Effect<PositionSyncCommand>
    {
        return Effect { callback ->
            val now = clock()
            val delay: Long = 30 * 1000
            val lastUpload = previous
            // With previous = 100000 the upload lands at 130000 on the clock's scale; with no
            // earlier upload it is due right away.
            val uploadAt = if (lastUpload == null) now else lastUpload + delay
            // Cancelling by the same token first keeps at most one upload pending, and deschedule
            // uses that token to cancel it.
            handler.removeCallbacksAndMessages(this)
            handler.postAtTime(
                uploadAt,
                this
            ) {
                callback(UploadPositions)
            }
        }
    }

    fun deschedule(): Effect<PositionSyncCommand>
    {
        return Effect { _ ->
            handler.removeCallbacksAndMessages(this)
        }
    }
}
