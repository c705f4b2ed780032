/*
 * Keeps one value per View, computed lazily on the first request, and drops it when the view
 * detaches from its window. A single listener instance is shared by all cached views and
 * unregisters itself from each view on detach.
 */
package fi.selbenix.common

import android.view.View

internal class ViewStateCache<T> {
    private val cache = mutableMapOf<View, T>()

    private val listener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
        }

        override fun onViewDetachedFromWindow(v: View) {
            cache.remove(v)
            v.removeOnAttachStateChangeListener(this)
        }
    }

    fun getOrPut(view: View, defaultValue: () -> T): T {
        val value = cache[view]
        return if (value == null) {
            val answer = defaultValue()
            view.addOnAttachStateChangeListener(listener)
            cache[view] = answer
            answer
        } else {
            value
        }
    }
}
