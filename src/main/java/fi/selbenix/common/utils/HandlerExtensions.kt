package fi.selbenix.common.utils

import android.os.Handler
import android.os.Looper

fun Handler.postDelayed(delayMillis: Long, block: () -> Unit): Boolean {
    return postDelayed({ block() }, delayMillis)
}

/**
 * Posts block on the calling thread's looper (the main looper for a thread without one).
 */
fun postDelayed(delayMillis: Long, block: () -> Unit): Boolean {
    return Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed(delayMillis, block)
}

/**
 * Posts block at the uptime given, tagged with token so removeCallbacksAndMessages(token) drops it.
 */
fun Handler.postAtTime(uptimeMillis: Long, token: Any?, block: () -> Unit): Boolean {
    return postAtTime({ block() }, token, uptimeMillis)
}
