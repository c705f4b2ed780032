package fi.selbenix.common.utils

import android.content.res.ColorStateList

/**
 * Builds a ColorStateList from (state, colour) entries in the order added; an entry without a
 * state matches every state, so it belongs last.
 */
object ColorStateListBuilder {
    class Builder {
        private val states = mutableListOf<IntArray>()
        private val colors = mutableListOf<Int>()

        fun addState(state: Int? = null, color: Int) {
            states.add(if (state == null) intArrayOf() else intArrayOf(state))
            colors.add(color)
        }

        fun build(): ColorStateList = ColorStateList(states.toTypedArray(), colors.toIntArray())
    }

    fun build(block: Builder.() -> Unit): ColorStateList = Builder().apply(block).build()
}
