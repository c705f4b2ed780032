package fi.selbenix.booklibraryui.audiobooks

import android.app.Activity
import io.reactivex.Single

/**
 * Reconciles the local playing position of an audiobook with the one synced from other devices.
 */
interface SyncedAudioPositionController {
    fun listeningBehaviorForAudiobook(audiobook: Audiobook): Single<ListeningBehavior>

    /**
     * Starts playing from the position chosen for the player's audiobook, asking the user when
     * the positions differ.
     */
    fun play(activity: Activity, audiobookPlayer: AudiobookPlayer)
}
