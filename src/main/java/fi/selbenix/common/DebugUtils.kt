package fi.selbenix.common

object DebugUtils {
    /**
     * Logs the current stack, leaving out this call and the skipFrames callers above it.
     */
    fun printStackTrace(skipFrames: Int) {
        val frames = Thread.currentThread().stackTrace
        // Frame 0 is Thread.getStackTrace and frame 1 this function.
        val shown = frames.drop(2 + skipFrames)
        Log.error { shown.joinToString(separator = "\n") { "\tat $it" } }
    }
}
