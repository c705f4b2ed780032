/*
 * A flow that collects its upstream through ReadyStateFilterCollector, so its collectors receive
 * only READY states.
 */
package fi.selbenix.booklibraryui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReadyStateFilterFlow(private val upstream: Flow<ContentState.State>) : Flow<ContentState.State> {

    override suspend fun collect(collector: FlowCollector<ContentState.State>) {
        upstream.collect(ReadyStateFilterCollector(collector))
    }
}
