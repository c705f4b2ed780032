package fi.selbenix.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Process-wide coroutine scopes.
 */
object Scopes {
    /**
     * Runs on the main thread for the life of the process; one failing child does not cancel the
     * others.
     */
    val main: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
