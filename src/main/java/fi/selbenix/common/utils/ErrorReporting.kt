package fi.selbenix.common.utils

/**
 * A crash and error reporting service.
 */
interface ErrorReporting {
    fun sendErrorReport(throwable: Throwable)
    fun sendErrorReport(throwable: Throwable, contextTitle: String?, context: Any?)
    fun sendErrorReport(message: String)
    fun sendErrorReport(message: String, contextTitle: String?, context: Any?)
    fun addBreadcrumb(message: String)
}

/**
 * Hands reports on to the configured reporter; until one is configured they are only logged.
 */
object RichieErrorReporting {
    @Volatile
    private var reporter: ErrorReporting? = null

    fun configure(errorReporting: ErrorReporting) {
        reporter = errorReporting
    }

    fun addBreadcrumb(message: String) {
        reporter?.addBreadcrumb(message)
    }

    fun sendErrorReport(message: String, contextTitle: String?, context: Any?) {
        fi.selbenix.common.Log.warn { "$message ($contextTitle: $context)" }
        reporter?.sendErrorReport(message, contextTitle, context)
    }

    fun sendErrorReport(throwable: Throwable) {
        fi.selbenix.common.Log.warn(throwable)
        reporter?.sendErrorReport(throwable)
    }
}
