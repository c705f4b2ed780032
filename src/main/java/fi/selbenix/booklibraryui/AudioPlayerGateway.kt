package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.common.Guid
import fi.selbenix.common.rx.CurrentValueObservable
import io.reactivex.subjects.BehaviorSubject

/**
 * This class is used in the player as a gateway between views and the player. It is used to
 * subscribe to the active player state.
 */
class AudioPlayerGateway(private val bookLibraryController: BookLibraryController) : PlayerEventListener {

    // BehaviorSubject sends most recent onNext to new observers.
    private val stateSubject: BehaviorSubject<StateContainer> = BehaviorSubject.create()
    /**
     * Observe current state of active audioplayer.
     */
    val state: CurrentValueObservable<StateContainer> = CurrentValueObservable(stateSubject)

    override fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: PlayerEventListener.State) {
        val currentState = this.state.value
        // Emits only when the player's guid or the state differs from the last value, so repeated
        // identical callbacks do not re-notify observers.
        if (currentState == null || currentState.guid != audiobookPlayer.guid || currentState.state != state) {
            stateSubject.onNext(StateContainer(audiobookPlayer, state))
        }
    }

    internal fun openPlayer(guid: Guid) {
        bookLibraryController.openAudioPlayerWithItemGuid(guid)
    }

    internal fun closeMiniplayers(audiobookPlayer: AudiobookPlayer) {
        // Closing is reported as state NONE for that player; it is not emitted if that player is
        // already NONE.
        this.onPlaybackStateChanged(audiobookPlayer, PlayerEventListener.State.NONE)
    }

    class StateContainer(val audiobookPlayer: AudiobookPlayer, val state: PlayerEventListener.State) {
        /**
         * Read from the player on each access, not captured when the container is created.
         */
        val guid: Guid?
            get() = audiobookPlayer.guid
    }
}
