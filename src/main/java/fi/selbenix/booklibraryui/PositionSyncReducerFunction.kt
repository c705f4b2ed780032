/*
 * Wraps PositionSyncReducerContext.reduce in a plain function type. It can then be passed wherever
 * a (state, command) -> (new state, effects) function is expected, and invoke forwards both
 * arguments unchanged.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.position.PositionSyncCommand
import fi.selbenix.booklibraryui.position.PositionSyncReducerContext
import fi.selbenix.booklibraryui.position.PositionSyncState
import fi.selbenix.common.reducerstore.Effect

internal class PositionSyncReducerFunction(private val reducerContext: PositionSyncReducerContext ) :
    ((PositionSyncState, PositionSyncCommand) -> Pair< PositionSyncState , List<Effect<PositionSyncCommand>>>) {

    override fun invoke(state: PositionSyncState, command: PositionSyncCommand): Pair< PositionSyncState , List<Effect<PositionSyncCommand>>> {
        return reducerContext.reduce(state, command)
    }
}
