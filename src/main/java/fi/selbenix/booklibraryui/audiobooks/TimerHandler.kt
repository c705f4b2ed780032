/*
 * Runs a block once after a delay and, while waiting, calls a listener about every half second so
 * the caller can show the time left. runAfter replaces any earlier timer, records the end time and
 * starts both the one-shot post and the repeating listener loop. cancel clears the posted block
 * and end time, notifies the listener one last time, then drops it, which stops the loop.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Handler

import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed

class TimerHandler {
    private val mainHandler: Handler = AndroidVersionUtils.currentLooperHandler()
    private val updateHandler: Handler = AndroidVersionUtils.currentLooperHandler()
    private var endTime: Long? = null
    private var listener: (() -> Unit)? = null
    val timeRemaining: Long?
        get() {
            val endTime = endTime ?: return null
            return endTime - System.currentTimeMillis()
        }

    fun runAfter(delayMillis: Long, block: () -> Unit, listener: () -> Unit) {
        cancel()
        endTime = System.currentTimeMillis() + delayMillis
        this.listener = listener
        mainHandler.postDelayed(delayMillis) {
            block()
            cancel()
        }
        updateListener(true)
    }

    fun cancel() {
        mainHandler.removeCallbacksAndMessages(null)
        endTime = null
        // The listener runs once more with timeRemaining already null, so the caller can show the
        // timer as off.
        updateListener(false)
        listener = null
    }

    private fun updateListener(endless: Boolean) {
        listener?.invoke()
        if (listener != null && endless) {
            updateHandler.removeCallbacksAndMessages(null)
            val delay: Long = 500
            updateHandler.postDelayed(delay) {
                updateListener(endless)
            }
        }
    }
}
