package fi.selbenix.common.reducerstore

import io.reactivex.Scheduler

/**
 * Work a reducer asks for; it hands the commands it produces to callback.
 */
class Effect<C>(private val run: (callback: (C) -> Unit) -> Unit) {
    fun perform(callback: (C) -> Unit) = run(callback)

    /**
     * The same effect, with its commands delivered on scheduler.
     */
    fun receiveOn(scheduler: Scheduler): Effect<C> = Effect { callback ->
        run { command -> scheduler.scheduleDirect { callback(command) } }
    }

    companion object {
        /**
         * An effect that sends command at once.
         */
        fun <C> action(command: C): Effect<C> = Effect { callback -> callback(command) }
    }
}
