package fi.selbenix.common

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared executors: the main thread, one file-system thread that keeps disk work in order, and a
 * pool sized to the processors for computing.
 */
object ExecutorPool {
    val uiExecutor: Executor = UiThreadExecutor

    val fsExecutor: Executor = Executors.newSingleThreadExecutor(threadFactory("fs"))

    val cpuExecutor: Executor = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors().coerceAtLeast(2),
        threadFactory("cpu")
    )

    private fun threadFactory(name: String): ThreadFactory {
        val count = AtomicInteger()
        return ThreadFactory { runnable ->
            Thread(runnable, "$name-${count.incrementAndGet()}").apply { isDaemon = true }
        }
    }
}
