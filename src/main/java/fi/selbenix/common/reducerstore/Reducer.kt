package fi.selbenix.common.reducerstore

/**
 * Gives the state that follows a command, and the effects to run.
 */
class Reducer<S, C>(private val reduce: (S, C) -> Pair<S, List<Effect<C>>>) {
    fun reduce(state: S, command: C): Pair<S, List<Effect<C>>> = reduce.invoke(state, command)
}
