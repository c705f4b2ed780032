/*
 * Holds a nullable value that is set later; get cannot tell an unset slot from a stored null, but
 * isSet can.
 */
package fi.selbenix.common.promise

import fi.selbenix.common.Optional
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

/**
 * As ProviderSingleWrapper, for a value that may be set to null.
 */
class ProviderSingleOptionalWrapper<T> {
    private val subject = BehaviorSubject.create<Optional<T>>()

    val single: Single<Optional<T>>
        get() = subject.firstOrError()

    val isSet: Boolean
        get() = subject.hasValue()

    fun set(value: T?) {
        // Optional wraps the value because the subject cannot emit null.
        subject.onNext(Optional(value))
    }

    fun get(): T? = subject.value?.value

    fun get(callback: (T?) -> Unit) {
        single.subscribe({ callback(it.value) }, { })
    }
}
