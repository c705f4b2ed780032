/*
 * A ViewPager whose paging can be switched off through isSwipeEnabled. When it is off, the pager
 * neither intercepts nor handles touches.
 */
package fi.selbenix.swiper

import android.content.Context
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import fi.selbenix.common.Log

class SwiperViewPager(context: Context) : ViewPager(context) {

    var isSwipeEnabled = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Failures in the pager's own handling are logged and treated as not intercepting
        return if (isSwipeEnabled) {
            runCatching { super.onInterceptTouchEvent(event) }
                .onFailure { Log.warn(it) }
                .getOrNull() ?: false
        } else {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Short-circuiting skips the pager's own handling entirely when swiping is off, so the
        // event is reported as not consumed.
        return isSwipeEnabled && super.onTouchEvent(event)
    }
}
