/*
 * Combines Singles: zipToTuple waits for two to four of them and fails with the first error,
 * fromClosure adapts callback code, and all waits for every input, turning failures into nulls.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.Optional
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4

data class Tuple4<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)

object Singles {
    fun <A : Any, B : Any> zipToTuple(a: Single<A>, b: Single<B>): Single<Pair<A, B>> =
        Single.zip(a, b, BiFunction { x, y -> Pair(x, y) })

    fun <A : Any, B : Any, C : Any> zipToTuple(a: Single<A>, b: Single<B>, c: Single<C>): Single<Triple<A, B, C>> =
        Single.zip(a, b, c, Function3 { x, y, z -> Triple(x, y, z) })

    fun <A : Any, B : Any, C : Any, D : Any> zipToTuple(
        a: Single<A>,
        b: Single<B>,
        c: Single<C>,
        d: Single<D>
    ): Single<Tuple4<A, B, C, D>> =
        Single.zip(a, b, c, d, Function4 { w, x, y, z -> Tuple4(w, x, y, z) })

    /**
     * A Single settled by calling fulfill or reject; later calls are ignored.
     */
    fun <T : Any> fromClosure(closure: (fulfill: (T) -> Unit, reject: (Throwable) -> Unit) -> Unit): Single<T> {
        return Single.create { emitter ->
            closure({ emitter.onSuccessIfNotDisposed(it) }, { emitter.onErrorIfNotDisposed(it) })
        }
    }

    /**
     * Waits for every single to finish and calls onAll with their values in order; a failed one
     * gives null.
     */
    fun all(singles: List<Single<*>>, onAll: (List<Any?>) -> Unit) {
        // Errors become an empty Optional, so the zip below never fails and every slot is kept.
        val settled = singles.map { single ->
            single.map { Optional<Any>(it) }.onErrorReturn { Optional(null) }
        }
        // Single.zip gives no list for an empty input, so that case is answered at once.
        if (settled.isEmpty()) {
            onAll(emptyList())
            return
        }
        // The entries arrive untyped, so each is cast back to Optional and unwrapped; for example,
        // a success of 1 and a failure give [1, null].
        Single.zip(settled) { values -> values.map { (it as Optional<*>).value } }
            .subscribe({ onAll(it) }, { })
    }
}
