/*
 * Decides, for an audiobook or library entry, whether playback should open at one position or the
 * user should choose between the position saved on this device and the latest one from another
 * device. The private listeningBehaviorForAudiobook waits for the book library's position
 * callback. It fills in any missing local position from the sync service, turns each position into
 * playback info and lets behaviorForPositions pick the behavior. play runs this for library
 * entries and then either shows a choice alert and prepares the player at the picked position, or
 * toggles playback.
 */
package fi.selbenix.booklibraryui.controllers

import android.app.Activity
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.ListeningBehavior
import fi.selbenix.booklibraryui.audiobooks.ListeningBehaviorPromptForPositionChoice
import fi.selbenix.booklibraryui.audiobooks.ListeningBehaviorShowPlayer
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.PositionChoicePrompt
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackAvailable
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackInfo
import fi.selbenix.booklibraryui.audiobooks.PositionPlaybackNotAvailable
import fi.selbenix.booklibraryui.audiobooks.SyncedAudioPositionAlertFactory
import fi.selbenix.booklibraryui.audiobooks.SyncedAudioPositionController
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.model.ItemProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import kotlin.math.abs

internal class ListeningPositionController(
    private val bookLibrary: BookLibrary
) : SyncedAudioPositionController {

    /**
     * Read once at construction; when it is null, play does nothing.
     */
    private val itemProvider: ItemProvider? = Provider.itemProvider.get()

    override fun listeningBehaviorForAudiobook(audiobook: Audiobook): Single<ListeningBehavior> {
        return listeningBehaviorForAudiobook(audiobook.guid, audiobook::playbackInfoAtPosition)
    }

    fun listeningBehaviorForBookLibraryEntry(entry: BookLibraryEntry): Single<ListeningBehavior> {
        return listeningBehaviorForAudiobook(entry.guid, entry::playbackInfoAtPosition)
    }

    override fun play(activity: Activity, audiobookPlayer: AudiobookPlayer) {
        itemProvider?.item(audiobookPlayer.guid)?.let { item ->
            if (item !is BookLibraryEntry) {
                return
            }
            // Music entries skip the position logic entirely and just toggle playback.
            if (item.isMusic) {
                audiobookPlayer.togglePlay()
                return
            }
            listeningBehaviorForBookLibraryEntry(item).subscribeBy {
                when (it) {
                    is ListeningBehaviorPromptForPositionChoice -> SyncedAudioPositionAlertFactory.alertForPositionChoice(it.prompt, activity).subscribeBy {
                        // The position chosen in the alert goes to the player here; playback is
                        // not toggled in this branch.
                        audiobookPlayer.prepareForPlaybackAtPosition(it, true)
                    }
                    is ListeningBehaviorShowPlayer -> if (audiobookPlayer.canStartPlaying) {
                        audiobookPlayer.togglePlay()
                    }
                }
            }
        }
    }

    private fun listeningBehaviorForAudiobook(guid: Guid, playbackInfoAtPosition: (Position) -> PositionPlaybackInfo?): Single<ListeningBehavior> {
        // The subject bridges the callback-style positions lookup into a Single, which emits once
        // the book library invokes the callback.
        val result = SingleSubject.create<ListeningBehavior>()
        bookLibrary.positions(guid) { _, localPosition ->
            val positionSyncService = Provider.positionSyncService.get()?.value
            val syncedPosition = guid.uuid?.let {
                positionSyncService?.latestAudioPositionOnOtherDevice(it)
            }
            val syncedPlaybackInfo = syncedPosition?.let(playbackInfoAtPosition) ?: PositionPlaybackNotAvailable
            // The library's local position wins; the sync service's record for this device is
            // consulted only when that is null.
            val preciseLocalPosition = localPosition ?: guid.uuid?.let {
                positionSyncService?.latestAudioPositionOnThisDevice(it)
            }
            val localPlaybackInfo = preciseLocalPosition?.let(playbackInfoAtPosition) ?: PositionPlaybackNotAvailable
            val behavior = behaviorForPositions(preciseLocalPosition, syncedPosition, localPlaybackInfo, syncedPlaybackInfo)
            result.onSuccess(behavior)
        }
        return result
    }

    companion object {
        internal fun behaviorForPositions(localPosition: Position?, syncedPosition: Position?, localPlaybackInfo: PositionPlaybackInfo, syncedPlaybackInfo: PositionPlaybackInfo): ListeningBehavior {
            // A prompt is possible only when both positions exist and both map to available
            // playback info.
            if (localPosition != null && syncedPosition != null && localPlaybackInfo is PositionPlaybackAvailable && syncedPlaybackInfo is PositionPlaybackAvailable) {
                val localTotalDuration = localPlaybackInfo.totalDuration
                val syncedTotalDuration = syncedPlaybackInfo.totalDuration
                // Positions less than five seconds apart need no prompt; the earlier one is used
                val positionsAreClose = abs(localTotalDuration - syncedTotalDuration) < 5000L
                // For example, local 125000 and synced 121000 differ by 4000, so the player opens
                // at the synced (earlier) one; 125000 against 118000 differs by 7000 and prompts.
                return if (positionsAreClose) {
                    val prefer = if (syncedTotalDuration < localTotalDuration) syncedPosition else localPosition
                    ListeningBehaviorShowPlayer(prefer)
                } else {
                    val prompt = PositionChoicePrompt(
                        saved = localPosition,
                        savedElapsed = localTotalDuration,
                        synced = syncedPosition,
                        syncedElapsed = syncedTotalDuration
                    )
                    ListeningBehaviorPromptForPositionChoice(prompt)
                }
            } else if (localPosition != null && syncedPosition == null && localPlaybackInfo is PositionPlaybackAvailable) {
                return ListeningBehaviorShowPlayer(localPosition)
            } else if (localPosition == null && syncedPosition != null && syncedPlaybackInfo is PositionPlaybackAvailable) {
                return ListeningBehaviorShowPlayer(syncedPosition)
            } else {
                // This includes both positions being present with either one unplayable, as well
                // as both missing.
                return ListeningBehaviorShowPlayer(Position.beginning)
            }
        }
    }

}
