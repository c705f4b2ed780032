package fi.selbenix.common

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.asCoroutineDispatcher

object CoroutineContexts {
    /**
     * File-system work, on the executor pool's file-system thread.
     */
    val fs: CoroutineContext by lazy { ExecutorPool.fsExecutor.asCoroutineDispatcher() }
}
