/*
 * Closed set of playback commands a user can send; commands without arguments are singletons, and
 * the rest carry a queue id, a position or a custom action payload.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Bundle

sealed class UserAction {
    object Pause : UserAction()
    object SkipToPrevious : UserAction()
    object Rewind : UserAction()
    object FastForward : UserAction()
    object Stop : UserAction()
    object Play : UserAction()
    object SkipToNext : UserAction()
    data class SkipToQueueItem(val id: Long) : UserAction()
    data class SeekTo(val position: Long) : UserAction()
    data class CustomAction(val action: String?, val extras: Bundle?) : UserAction()
}
