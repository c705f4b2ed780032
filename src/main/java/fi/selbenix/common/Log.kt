/*
 * Sends every message through write, which drops it by level and prints it under one tag. The
 * inline lambda overloads check the level before running their block, so a dropped message is
 * never built. The plain overloads build their argument first and rely on the check inside write.
 */
package fi.selbenix.common

/**
 * Logging facade over android.util.Log. Messages below [level] (android.util.Log priorities,
 * VERBOSE = 2 ... ERROR = 6) are dropped; lambda forms build the message only when it is logged.
 */
object Log {
    /**
     * Every line is printed under this single tag.
     */
    private const val TAG = "fi.selbenix"

    /**
     * The default is WARN (5): debug (3) and info (4) are dropped, while warn and error are
     * printed. Setting VERBOSE (2) prints everything.
     */
    @JvmStatic
    var level: Int = android.util.Log.WARN

    @JvmStatic
    fun isLoggable(priority: Int): Boolean = priority >= level

    @JvmStatic
    fun write(priority: Int, message: String?, throwable: Throwable? = null) {
        // The level is checked here as well, so the plain overloads filter even though they have
        // already built their text.
        if (!isLoggable(priority)) return
        // With a throwable, the message comes first on its own line when there is one, followed by
        // the stack trace.
        val text = if (throwable != null) {
            (message?.let { "$it\n" } ?: "") + android.util.Log.getStackTraceString(throwable)
        } else {
            // A null message with no throwable prints the text "null".
            message ?: "null"
        }
        android.util.Log.println(priority, TAG, text)
    }

    /**
     * Because it is inline, the block is not allocated as an object and runs only when the level
     * passes.
     */
    inline fun verbose(block: () -> Any?) {
        if (isLoggable(android.util.Log.VERBOSE)) write(android.util.Log.VERBOSE, block()?.toString())
    }

    inline fun debug(block: () -> Any?) {
        if (isLoggable(android.util.Log.DEBUG)) write(android.util.Log.DEBUG, block()?.toString())
    }

    inline fun warn(block: () -> Any?) {
        if (isLoggable(android.util.Log.WARN)) write(android.util.Log.WARN, block()?.toString())
    }

    inline fun error(block: () -> Any?) {
        if (isLoggable(android.util.Log.ERROR)) write(android.util.Log.ERROR, block()?.toString())
    }

    @JvmStatic
    fun verbose(message: String?) = write(android.util.Log.VERBOSE, message)

    @JvmStatic
    fun debug(message: String?) = write(android.util.Log.DEBUG, message)

    @JvmStatic
    fun debug(throwable: Throwable) = write(android.util.Log.DEBUG, null, throwable)

    @JvmStatic
    fun info(message: String?) = write(android.util.Log.INFO, message)

    @JvmStatic
    fun warn(message: String?) = write(android.util.Log.WARN, message)

    @JvmStatic
    fun warn(throwable: Throwable) = write(android.util.Log.WARN, null, throwable)

    @JvmStatic
    fun error(message: String?) = write(android.util.Log.ERROR, message)

    @JvmStatic
    fun error(throwable: Throwable) = write(android.util.Log.ERROR, null, throwable)

    @JvmStatic
    fun error(message: String?, throwable: Throwable?) = write(android.util.Log.ERROR, message, throwable)
}
