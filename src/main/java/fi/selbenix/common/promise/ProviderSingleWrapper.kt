package fi.selbenix.common.promise

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

/**
 * A slot for a value that is set later, perhaps more than once. [single] gives the value held
 * when it is subscribed to, or waits for the first one.
 */
class ProviderSingleWrapper<T : Any> {
    private val subject = BehaviorSubject.create<T>()

    val single: Single<T>
        get() = subject.firstOrError()

    val isSet: Boolean
        get() = subject.hasValue()

    fun set(value: T) {
        subject.onNext(value)
    }

    fun get(): T? = subject.value

    /**
     * Calls callback once with the value, at once when one is held.
     */
    fun get(callback: (T) -> Unit) {
        single.subscribe({ callback(it) }, { })
    }
}
