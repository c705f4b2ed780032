/*
 * Tracks whether content is waiting, ready or failed, and publishes each change to the registered
 * callbacks and to a StateFlow. Only the internal on-methods change the state.
 */
package fi.selbenix.booklibraryui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ContentState {

    private val mutableContentStateFlow = MutableStateFlow<ContentState.State>(ContentState.State.WAITING)
    val contentStateFlow: StateFlow<ContentState.State> = mutableContentStateFlow.asStateFlow()
    var state = ContentState.State.WAITING
        private set
    private val listeners = mutableSetOf<(ContentState.State) -> Unit>()

    fun addListener(listener: (ContentState.State) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (ContentState.State) -> Unit) {
        listeners.remove(listener)
    }

    internal fun onContentWaitingForUpdate() {
        state = ContentState.State.WAITING
        notifyListeners()
    }

    internal fun onContentReady() {
        state = ContentState.State.READY
        notifyListeners()
    }

    internal fun onContentFetchFailed() {
        state = ContentState.State.FAILED
        notifyListeners()
    }

    enum class State {
        READY, WAITING, FAILED
    }

    private fun notifyListeners() {
        // Iterating a copy lets a listener add or remove listeners during notification without a
        // concurrent modification error.
        listeners.toSet().forEach {
            it(state)
        }
        // The flow is updated after the callbacks run, so a callback that reads contentStateFlow
        // still sees the previous value.
        mutableContentStateFlow.value = state
    }
}
