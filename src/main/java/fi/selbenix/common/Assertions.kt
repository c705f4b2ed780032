package fi.selbenix.common

import android.os.Looper

/**
 * Thread and condition checks that report a failure through RAssert.
 */
object Assertions {
    @JvmStatic
    fun assertMainThread() {
        RAssert.assert(Looper.myLooper() == Looper.getMainLooper())
    }

    @JvmStatic
    fun assertNotMainThread() {
        RAssert.assert(Looper.myLooper() != Looper.getMainLooper())
    }

    @JvmStatic
    fun assertTrue(condition: Boolean) {
        RAssert.assert(condition)
    }
}
