/*
 * Reports failed assertions in one of two modes chosen by the shared hardAssertionsEnabled flag.
 * When the flag is set, a failure throws AssertionError. Otherwise it logs an error, prints a
 * stack trace and, for the variants taking a block, runs that block. The Boolean overload returns
 * the condition so callers can branch on it.
 */
package fi.selbenix.common

object RAssert {
    /**
     * Global and mutable, and defaults to the logging mode.
     */
    var hardAssertionsEnabled = false

    fun fail(block: () -> Any = {}) {
        if (hardAssertionsEnabled) {
            throw AssertionError("Assertion failure!")
        } else {
            Log.error { "Assertion failure!" }
            DebugUtils.printStackTrace(2)
            block()
        }
    }

    inline fun assert(condition: Boolean, block: () -> Any) {
        if (!condition) {
            if (hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            } else {
                Log.error { "Assertion failure!" }
                DebugUtils.printStackTrace(2)
                block()
            }
        }
    }

    fun assert(condition: Boolean): Boolean {
        if (!condition) {
            if (hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            } else {
                Log.error { "Assertion failure!" }
                DebugUtils.printStackTrace(2)
            }
        }
        return condition
    }
}
