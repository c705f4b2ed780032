/*
 * Tracks reading and audio positions for each book Guid and pushes them to registered
 * PositionUpdate listeners. It prefers the library's local positions and fills gaps from the sync
 * service's latest position on any device. Callers register per Guid, then ask for a one-off push
 * with requestUpdate, or query many books through the callback or Single form of positions. As a
 * PlayerEventListener it pushes on every playback change. While the player is playing it keeps
 * re-pushing every 5 seconds through one shared handler, and that handler is cleared when playback
 * stops.
 */
package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.position.PositionSyncService
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import io.reactivex.Single

class BookPositions(private val bookLibrary: BookLibrary) : PlayerEventListener {
    /**
     * Listeners per Guid. A set stays in the map after its last listener unregisters, and a Guid
     * with no entry gets no pushes.
     */
    private val updateListeners = mutableMapOf<Guid, MutableSet<PositionUpdate>>()

    private val progressUpdateHandler = AndroidVersionUtils.currentLooperHandler()

    /**
     * Read through the provider on every access, so the service can be absent on one call and
     * present on the next.
     */
    private val positionSyncService: PositionSyncService?
        get() {
            return Provider.positionSyncService.get()?.value
        }

    fun register(guid: Guid, positionUpdate: PositionUpdate) {
        val listeners =
            updateListeners.getOrPut(guid) {
                // Insertion-ordered set: registering an equal PositionUpdate again does nothing,
                // and pushes go out in registration order.
                LinkedHashSet()
            }
        listeners.add(positionUpdate)
        Log.verbose { "Listeners for guid '$guid': ${listeners.size}" }
    }

    fun unregister(
        guid: Guid,
        positionUpdate: PositionUpdate,
    ) {
        val listeners = updateListeners[guid] ?: return
        listeners.remove(positionUpdate)
        Log.verbose { "Listeners for guid '$guid': ${listeners.size}" }
    }

    fun requestUpdate(guid: Guid) {
        sendUpdate(guid)
    }

    fun positions(
        guids: List<Guid>,
        callback: (Map<Guid, PositionMarker?>, Map<Guid, Position?>) -> Unit,
    ) {
        Log.verbose { "Sending update for multiple guids, count: ${guids.size}" }

        bookLibrary.positions(guids) { positions, audioPositions ->
            positionSyncService?.let { syncService ->
                val withServerPositions = positions.toMutableMap()
                val withServerAudioPositions = audioPositions.toMutableMap()

                for (guid in guids) {
                    // Guids without a uuid can't be looked up on the server, so they keep only
                    // their local values.
                    val uuid = guid.uuid ?: continue

                    // This checks containsKey, not null: a guid the library returned with a null
                    // value stays null and is not filled from the server.
                    if (!positions.containsKey(guid)) {
                        val latestPositionOnAnyDevice = syncService.latestReadingPositionOnAnyDevice(uuid)
                        if (latestPositionOnAnyDevice != null) {
                            withServerPositions[guid] = latestPositionOnAnyDevice
                        }
                    }
                    if (!audioPositions.containsKey(guid)) {
                        val latestAudioPositionOnAnyDevice = syncService.latestAudioPositionOnAnyDevice(uuid)
                        if (latestAudioPositionOnAnyDevice != null) {
                            withServerAudioPositions[guid] = latestAudioPositionOnAnyDevice
                        }
                    }
                }
                callback(withServerPositions, withServerAudioPositions)
            } ?: run {
                callback(positions, audioPositions)
            }
        }
    }

    /**
     * Wraps the callback form; the Single succeeds once with (reading, audio) when the library
     * answers.
     */
    fun positions(guids: List<Guid>): Single<Pair<Map<Guid, PositionMarker?>, Map<Guid, Position?>>> =
        Single.create { emitter ->
            positions(guids) { epubPositions, audioPositions ->
                emitter.onSuccess(epubPositions to audioPositions)
            }
        }

    // PlayerEventListener

    override fun onPlaybackStateChanged(
        audiobookPlayer: AudiobookPlayer,
        state: PlayerEventListener.State,
    ) {
        val playing = state === PlayerEventListener.State.PLAYING
        if (!playing) {
            // Passing null removes every pending message on the handler, which ends the repeat
            // loop for whichever book started it.
            progressUpdateHandler.removeCallbacksAndMessages(null)
        }
        sendUpdate(audiobookPlayer.guid, playing)
    }

    private fun sendUpdate(
        guid: Guid,
        repeat: Boolean = false,
        didRepeat: Boolean = false,
    ) {
        Log.verbose { "Sending update for guid: $guid" }

        updateListeners[guid]?.let {
            bookLibrary.positions(guid) { positionMarker, position ->
                val positionOnAnyDevice =
                    positionMarker ?: guid.uuid?.let {
                        positionSyncService?.latestReadingPositionOnAnyDevice(it)
                    }

                val audioPositionOnAnyDevice =
                    position ?: guid.uuid?.let {
                        positionSyncService?.latestAudioPositionOnAnyDevice(it)
                    }

                // Iterates a copy, so a listener can register or unregister from inside its
                // callback.
                for (listener in it.toSet()) {
                    // Reduces to didRepeat && !continuousUpdates: the first push reaches every
                    // listener, while timer-driven pushes reach only listeners with
                    // continuousUpdates.
                    if (didRepeat && (!didRepeat || !listener.continuousUpdates)) {
                        continue
                    }
                    listener.callback(guid, positionOnAnyDevice, audioPositionOnAnyDevice)
                }
            }
        }

        if (repeat) {
            // Only one loop runs at a time, because rescheduling drops any earlier pending push,
            // even one for another guid. Each tick passes didRepeat=true. For example, playback
            // starting at 0 s pushes to all listeners, and the pushes at 5 s, 10 s and so on go
            // only to continuous ones.
            progressUpdateHandler.removeCallbacksAndMessages(null)
            progressUpdateHandler.postDelayed(5_000) {
                sendUpdate(guid, repeat, true)
            }
        }
    }
}
