/*
 * A reducer for position sync: given the current state and a command, it returns the next state
 * and the Effects to run. Startup goes from registering the user, to loading the stored device
 * keys, to either registering a device or reading the server, which ends in UpdateWithServerState.
 * Each local position change sets hasScheduledUpload, and only the first such change asks delay
 * for an upload. That upload ends in ClearUploadList or ReportError, and ReadFromServer follows in
 * both cases. Effects that answer from network or device-key saving are wrapped with
 * receiveOn(mainScheduler), so their follow-up commands arrive on the main executor.
 */
package fi.selbenix.booklibraryui.position

import android.os.SystemClock
import fi.selbenix.common.Log
import fi.selbenix.common.reducerstore.Effect
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor

/**
 * clock defaults to uptime milliseconds. It stamps previousUpload and is passed to delay when an
 * upload is scheduled.
 */
public class PositionSyncReducerContext(
    public val clock: () -> Long = { SystemClock.uptimeMillis() },
    public val delay: PositionSyncDelay,
    public val localStore: PositionSyncLocalStore,
    mainExecutor: Executor,
    public val networking: PositionSyncNetworking
) {
    private val mainScheduler = Schedulers.from(mainExecutor)

    public fun reduce(state: PositionSyncState, command: PositionSyncCommand): Pair<PositionSyncState, List<Effect<PositionSyncCommand>>> {
        return when (command) {
            LoadLocalStateAndRegisterUser -> {
                state to listOf(
                    localStore.loadContentPositions(),
                    networking.registerUser().receiveOn(mainScheduler)
                )
            }

            is UpdateUser -> {
                val nextState = state.copy(userKey = command.userKey)
                nextState to listOf(localStore.readStoredKeys())
            }

            is UpdateWithStoredKeys -> {
                val nextState = state.copy(deviceKeys = command.deviceKeys)
				// The user key may still be missing here, and then nothing happens. If there is no
				// stored device key for this user, a device is registered. Otherwise the positions
				// are read from the server with the current etag.
				nextState to when {
				    nextState.userKey == null -> emptyList()
					command.deviceKeys[nextState.userKey] == null -> listOf(networking.registerDevice(nextState.userKey).receiveOn(mainScheduler))
				    else -> listOf(networking.readFromServer(userKey = nextState.userKey, etag = nextState.serverState?.etag).receiveOn(mainScheduler))
				}
            }

            is UpdateDevice -> {
                val userKey = state.userKey
                if (userKey == null) {
                    Log.debug("Device key ${command.deviceKey} received but looks like we no longer have an user key")
                    state to emptyList()
                } else {
                    // The map is copied, so the previous state's deviceKeys stays unchanged.
                    val nextState = state.copy(deviceKeys = state.deviceKeys.toMutableMap().also {
                        it[userKey] = command.deviceKey
                    })

                    nextState to listOf(
                        localStore.saveDeviceKey(userKey, command.deviceKey).receiveOn(mainScheduler),
                        networking.readFromServer(userKey, nextState.serverState?.etag).receiveOn(mainScheduler)
                    )
                }
            }

            ReadFromServer -> {
                val userKey = state.userKey
                if (userKey == null) {
                    Log.debug("Can't read network without userKey")
                    state to emptyList()
                } else {
                    state to listOf(networking.readFromServer(userKey = userKey, etag = state.serverState?.etag).receiveOn(mainScheduler))
                }
            }

            is UpdateWithServerState -> {
                // A null serverStateJson keeps the existing serverState if there is one. Without
                // one, command.serverState is stored. The positions are saved locally only when
                // JSON text came with the command.
                val nextState = when {
                    command.serverStateJson == null && state.serverState != null -> state
                    else -> state.copy(serverState = command.serverState)
                }

                nextState to when {
                    command.serverStateJson == null -> emptyList()
                    else -> listOf(localStore.saveContentPositions(command.serverStateJson))
                }
            }

            is UpdateWithAudioPosition -> {
                val nextState = state.copy(localPositions = state.localPositions.toMutableMap().also {
                    // Only the audio field changes; an existing epub position for the same content
                    // is kept.
                    it[command.contentId] = it[command.contentId]?.copy(audio = command.audioPosition) ?: Position(epub = null, audio = command.audioPosition)
                }, hasScheduledUpload = true)

                // Only the first change after an upload or error schedules one. For example, two
                // quick audio updates give one scheduled upload, because the second one sees
                // hasScheduledUpload already true.
                nextState to when {
                    state.hasScheduledUpload -> emptyList()
                    else -> listOf(delay.scheduleUploadPositions(nextState.previousUpload, clock))
                }
            }

            is UpdateWithEpubPosition -> {
                val nextState = state.copy(localPositions = state.localPositions.toMutableMap().also {
                    // Only the epub field changes; an existing audio position is kept.
                    it[command.contentId] = it[command.contentId]?.copy(epub = command.epubPosition) ?: Position(epub = command.epubPosition, audio = null)
                }, hasScheduledUpload = true)

                nextState to when {
                    state.hasScheduledUpload -> emptyList()
                    else -> listOf(delay.scheduleUploadPositions(nextState.previousUpload, clock))
                }
            }

            UploadPositions -> {
                when {
                    state.userKey == null -> {
                        Log.debug("Not uploading without an user key")
                        state to emptyList()
                    }

                    state.currentDeviceKey == null -> {
                        Log.debug("Not uploading without a device key")
                        state to emptyList()
                    }

                    // With nothing to upload, this still refreshes from the server.
                    state.allPositionsForUpload.isEmpty() -> {
                        state to listOf(Effect.action(ReadFromServer))
                    }

                    else -> {
                        // This snapshots what is being sent. hasScheduledUpload stays true, so
                        // changes made during the upload do not schedule another. The deschedule
                        // call cancels any pending delayed upload.
                        val nextState = state.copy(localPositionsWaitingForUpload = state.allPositionsForUpload, hasScheduledUpload = true)

                        nextState to listOf(
                            delay.deschedule(),
                            networking.uploadPositions(nextState.localPositionsWaitingForUpload).receiveOn(mainScheduler)
                        )
                    }
                }
            }

            ClearUploadList -> {
                // After a successful upload the uploaded entries are dropped and the snapshot is
                // cleared. previousUpload is stamped with the clock for the next scheduling.
                val nextState = state.copy(
                    localPositions = state.localPositionsWithUploadedRemoved,
                    localPositionsWaitingForUpload = emptyList(),
                    hasScheduledUpload = false,
                    previousUpload = clock()
                )

                nextState to emptyList()
            }

            is ReportError -> {
                Log.warn(command.error)
                // A failed upload leaves nothing waiting or scheduled: its positions stay in
                // localPositions, and the next position change schedules an upload of the newest.
                state.copy(localPositionsWaitingForUpload = emptyList(), hasScheduledUpload = false) to emptyList()
            }

            ClearUserState -> {
                // Goes back to a default state and cancels any delayed upload.
                val nextState = PositionSyncState()

                // Along with resetting the state, this also removes the locally stored content.
                nextState to listOf(
                    delay.deschedule(),
                    localStore.removeLocalContent()
                )
            }
        }
    }
}
