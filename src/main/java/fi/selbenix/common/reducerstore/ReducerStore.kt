package fi.selbenix.common.reducerstore

import android.os.Handler
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Holds a state that only commands change, one at a time on the executor looper's thread. Each
 * change is published with the state before and after it; effects send their commands back here.
 */
class ReducerStore<S : Any, C>(
    initialState: S,
    private val reducer: Reducer<S, C>,
    executorLooper: Looper,
) {
    data class Change<S>(val old: S?, val new: S)

    private val handler = Handler(executorLooper)
    private val subject = BehaviorSubject.createDefault(Change(null, initialState))

    @Volatile
    var currentValue: S = initialState
        private set

    val valueObservable: Observable<Change<S>>
        get() = subject

    /**
     * Queues command; it is reduced after the commands sent before it.
     */
    fun send(command: C) {
        handler.post { process(command) }
    }

    private fun process(command: C) {
        val old = currentValue
        val (new, effects) = reducer.reduce(old, command)
        currentValue = new
        if (new != old) {
            subject.onNext(Change(old, new))
        }
        effects.forEach { it.perform(::send) }
    }
}
