/*
 * Sends crash and error reports, messages and breadcrumbs to Sentry, and tags events with how the
 * app was launched and whether it is in the foreground. init sets up the Sentry Android SDK with
 * automatic session tracking, and the tag and extra setters change data attached to later events.
 * Every error report first passes through shouldAcceptEvent, which checks the message and optional
 * context against remoteReportingConfig; rejected reports are logged at debug level and never
 * reach Sentry.
 */
package fi.selbenix.booksappui

import android.content.Context
import android.os.Bundle

import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.RemoteReporting
import fi.selbenix.common.appconfig.shouldAcceptRemoteReportingEvent
import fi.selbenix.common.utils.ErrorReporting

import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid

@Suppress("unused")
object CrashReportingUtils : ErrorReporting {
    /**
     * Read on every report, so assigning a new collection changes filtering from the next report
     * onward.
     */
    var remoteReportingConfig: Collection<RemoteReporting> = emptyList()

    fun init(context: Context) {
        SentryAndroid.init(context) { options ->
            // No crash server is given for this app: an empty DSN keeps Sentry off instead of
            // failing the start on an unparsable one.
            options.dsn = ""
            options.isEnableAutoSessionTracking = true
        }
    }

    /**
     * A null bundle means a fresh start; a non-null one means the activity was recreated from
     * saved state.
     */
    fun setLaunchMode(savedInstanceState: Bundle?) {
        when (savedInstanceState) {
            null -> Sentry.setTag("launch mode", "normal")
            else -> Sentry.setTag("launch mode", "restored")
        }
    }

    fun setForeground(isForegrounded: Boolean) {
        if (isForegrounded) {
            Sentry.setTag("app state", "foreground")
        } else {
            Sentry.setTag("app state", "background")
        }
    }

    fun setExtra(key: String, value: String) {
        Sentry.setExtra(key, value)
    }

    override fun sendErrorReport(throwable: Throwable) {
        // A throwable without a message is filtered as an empty string.
        if (shouldAcceptEvent(throwable.message ?: "")) Sentry.captureException(throwable)
    }

    override fun sendErrorReport(throwable: Throwable, contextTitle: String?, context: Any?) {
        // The context is handed to the filter as well, so rules can also match on it.
        if (!shouldAcceptEvent(throwable.message ?: "", context)) return

        // The contexts are set on a temporary scope, so they apply only to this capture and not to
        // later events.
        Sentry.withScope { scope ->
            if (contextTitle != null && context != null) {
                scope.setContexts(contextTitle, context)
            }
            Sentry.captureException(throwable)
        }
    }

    override fun sendErrorReport(message: String) {
        if (shouldAcceptEvent(message)) Sentry.captureMessage(message)
    }

    override fun sendErrorReport(message: String, contextTitle: String?, context: Any?) {
        if (!shouldAcceptEvent(message, context)) return

        Sentry.withScope { scope ->
            if (contextTitle != null && context != null) {
                scope.setContexts(contextTitle, context)
            }
            Sentry.captureMessage(message)
        }
    }

    /**
     * Breadcrumbs skip shouldAcceptEvent, so they are recorded even when reports would be
     * rejected.
     */
    override fun addBreadcrumb(message: String) = Sentry.addBreadcrumb(message)

    /**
     * Asks the configuration under the "sentry" id and returns true only if this event may be
     * sent.
     */
    private fun shouldAcceptEvent(message: String, context: Any? = null): Boolean {
        return remoteReportingConfig.shouldAcceptRemoteReportingEvent(
            remoteReportingId = "sentry",
            message = message,
            extra = context
        ).also {
            if (!it) { Log.debug { "Not sending message: $message" }}
        }
    }
}
