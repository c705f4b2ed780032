/*
 * Defines the closed set of messages the position sync reducer handles. Singletons cover the steps
 * that need no arguments, and data classes cover the steps that carry keys, server state,
 * positions or an error. Because the class is sealed, a when over these messages can be
 * exhaustive.
 */
package fi.selbenix.booklibraryui.position

import java.util.UUID

/**
 * Commands of the position sync reducer (PositionSyncReducerContext.reduce).
 */
sealed class PositionSyncCommand

object LoadLocalStateAndRegisterUser : PositionSyncCommand()

data class UpdateUser(val userKey: String?) : PositionSyncCommand()

data class UpdateWithStoredKeys(val deviceKeys: Map<String, String>) : PositionSyncCommand()

data class UpdateDevice(val deviceKey: String) : PositionSyncCommand()

object ReadFromServer : PositionSyncCommand()

/**
 * Both fields are nullable, so the parsed state and the JSON text may each be absent.
 */
data class UpdateWithServerState(val serverState: ServerState?, val serverStateJson: String?) : PositionSyncCommand()

data class UpdateWithAudioPosition(val contentId: UUID, val audioPosition: AudioPosition) : PositionSyncCommand()

data class UpdateWithEpubPosition(val contentId: UUID, val epubPosition: EpubPosition) : PositionSyncCommand()

object UploadPositions : PositionSyncCommand()

object ClearUploadList : PositionSyncCommand()

data class ReportError(val error: Throwable) : PositionSyncCommand()

object ClearUserState : PositionSyncCommand()
