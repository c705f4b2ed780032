/*
 * Tracks whether Editions initialization has finished. The state starts at WAITING, and each
 * result is pushed into a BehaviorSubject, so late subscribers still get the latest state. Once
 * COMPLETED is set, later calls are ignored with a warning, but FAILED can still be replaced by a
 * later result. completed() builds a token that is already marked successful.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.common.Log
import fi.selbenix.common.rx.CurrentValueObservable
import io.reactivex.subjects.BehaviorSubject

class EditionsInitToken {

    enum class InitCompletion {
        WAITING,
        FAILED,
        COMPLETED
    }

    private val initCompletedSubject: BehaviorSubject<InitCompletion> = BehaviorSubject.createDefault(InitCompletion.WAITING)
    val initCompleted = CurrentValueObservable(initCompletedSubject)

    fun setInitCompleted(success: Boolean) {
        if (initCompletedSubject.value == InitCompletion.COMPLETED) {
            Log.warn("Already set as completed.")
            return
        }
        val completion = if (success) InitCompletion.COMPLETED else InitCompletion.FAILED
        initCompletedSubject.onNext(completion)
    }

    companion object {
        fun completed(): EditionsInitToken {
            return EditionsInitToken().apply {
                setInitCompleted(true)
            }
        }
    }
}
