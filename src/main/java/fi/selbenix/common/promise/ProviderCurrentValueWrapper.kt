package fi.selbenix.common.promise

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * A value that changes over time: [value] is the latest one, [observable] gives it and each
 * update.
 */
class ProviderCurrentValueWrapper<T : Any> {
    private val subject = BehaviorSubject.create<T>()

    val value: T?
        get() = subject.value

    val observable: Observable<T>
        get() = subject

    fun update(value: T) {
        subject.onNext(value)
    }
}
