package fi.selbenix.common.rx

import fi.selbenix.common.Log
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer
import io.reactivex.subjects.SingleSubject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

private val logError: (Throwable) -> Unit = { Log.warn(it) }

fun <T : Any> Single<T>.subscribeBy(
    onError: (Throwable) -> Unit = logError,
    onSuccess: (T) -> Unit = {}
): Disposable = subscribe({ onSuccess(it) }, { onError(it) })

fun <T : Any> Observable<T>.subscribeBy(
    onError: (Throwable) -> Unit = logError,
    onComplete: () -> Unit = {},
    onNext: (T) -> Unit = {}
): Disposable = subscribe({ onNext(it) }, { onError(it) }, { onComplete() })

fun Completable.subscribeBy(
    onError: (Throwable) -> Unit = logError,
    onComplete: () -> Unit = {}
): Disposable = subscribe({ onComplete() }, { onError(it) })

fun <T : Any> Observable<T>.subscribeNext(onNext: (T) -> Unit): Disposable = subscribeBy(onNext = onNext)

/**
 * Hands the disposable to container, which disposes it with the rest.
 */
fun Disposable.disposeIn(container: DisposableContainer) {
    container.add(this)
}

/**
 * States that the subscription is left to run to its end.
 */
@Suppress("UnusedReceiverParameter")
fun Disposable.ignoreDisposable() = Unit

/**
 * Calls block with the value or the error once the single finishes; the returned Single gives the
 * same result.
 */
fun <T : Any> Single<T>.always(block: (T?, Throwable?) -> Unit): Single<T> {
    val cached = cache()
    cached.subscribe({ block(it, null) }, { block(null, it) })
    return cached
}

/**
 * Calls block with the value once the single succeeds; the returned Single gives the same result.
 */
fun <T : Any> Single<T>.success(block: (T) -> Unit): Single<T> {
    val cached = cache()
    cached.subscribe({ block(it) }, { Log.warn(it) })
    return cached
}

val SingleSubject<*>.isCompleted: Boolean
    get() = hasValue() || hasThrowable()

fun <T : Any> SingleEmitter<T>.onSuccessIfNotDisposed(value: T) {
    if (!isDisposed) onSuccess(value)
}

fun <T : Any> SingleEmitter<T>.onErrorIfNotDisposed(error: Throwable) {
    if (!isDisposed) onError(error)
}

/**
 * A Single that runs block in scope when subscribed; disposing it cancels the coroutine.
 */
fun <T : Any> coroutineSingle(scope: CoroutineScope, block: suspend CoroutineScope.() -> T): Single<T> {
    return Single.create { emitter ->
        val job = scope.launch {
            try {
                emitter.onSuccessIfNotDisposed(block())
            } catch (e: Throwable) {
                emitter.onErrorIfNotDisposed(e)
            }
        }
        emitter.setCancellable { job.cancel() }
    }
}

suspend fun <T : Any> Single<T>.valueOrThrow(): T = suspendCancellableCoroutine { continuation ->
    val disposable = subscribe({ continuation.resume(it) }, { continuation.resumeWithException(it) })
    continuation.invokeOnCancellation { disposable.dispose() }
}

suspend fun <T : Any> Single<T>.valueResult(): Result<T> = try {
    Result.success(valueOrThrow())
} catch (e: kotlinx.coroutines.CancellationException) {
    throw e
} catch (e: Throwable) {
    Result.failure(e)
}
