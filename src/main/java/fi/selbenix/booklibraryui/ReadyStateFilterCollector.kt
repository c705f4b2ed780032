/*
 * Wraps a flow collector and passes on only READY content states; every other state is dropped.
 */
package fi.selbenix.booklibraryui

import kotlinx.coroutines.flow.FlowCollector

class ReadyStateFilterCollector(
    private val collector: FlowCollector<ContentState.State>
) : FlowCollector<ContentState.State> {

    override suspend fun emit(value: ContentState.State) {
        if (value == ContentState.State.READY) {
            collector.emit(value)
        }
    }
}
