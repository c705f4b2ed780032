/*
 * Thin wrappers around the kotlinx.coroutines builders withContext, launch, async and runBlocking,
 * each passing the builder's own CoroutineScope to the block as its receiver and returning the
 * builder's result.
 */
package fi.selbenix.common.coroutines

import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

suspend fun <T> withExecutorContext(
    executor: Executor,
    block: suspend CoroutineScope.() -> T,
): T = withContext(executor.asCoroutineDispatcher()) {
    block()
}

// Runs block in a new coroutine, with that coroutine's scope as receiver.
fun CoroutineScope.launchWithOuterScope(block: suspend CoroutineScope.() -> Unit): Job {
    return launch {
        block()
    }
}

/**
 * The Deferred belongs to this scope, so the block starts at once and its failure also reaches the
 * parent job.
 */
fun <T> CoroutineScope.asyncWithOuterScope(block: suspend CoroutineScope.() -> T): Deferred<T> {
    return async {
        block()
    }
}

suspend fun <T> withOuterScopeContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T {
    return withContext(context) {
        block()
    }
}

fun <T> runBlockingWithOuterScope(block: suspend CoroutineScope.() -> T): T {
    // Blocks the calling thread until block and its child coroutines finish.
    return runBlocking {
        block()
    }
}
