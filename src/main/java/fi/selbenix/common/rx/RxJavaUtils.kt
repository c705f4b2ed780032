package fi.selbenix.common.rx

import fi.selbenix.common.Log
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins

object RxJavaUtils {
    /**
     * Errors that reach no subscriber (e.g. after it was disposed) are logged instead of
     * crashing the process.
     */
    fun setUndeliverableExceptionHandler() {
        RxJavaPlugins.setErrorHandler { error ->
            val cause = if (error is UndeliverableException) error.cause ?: error else error
            Log.warn(cause)
        }
    }
}
