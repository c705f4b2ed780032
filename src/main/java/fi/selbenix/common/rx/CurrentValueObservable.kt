package fi.selbenix.common.rx

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observer

/**
 * A read-only view of a BehaviorSubject: subscribers get the current value and each later one.
 */
class CurrentValueObservable<T : Any>(private val subject: BehaviorSubject<T>) : Observable<T>() {
    val value: T?
        get() = subject.value

    override fun subscribeActual(observer: Observer<in T>) {
        subject.subscribe(observer)
    }
}
