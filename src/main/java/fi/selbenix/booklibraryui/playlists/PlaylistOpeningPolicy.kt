package fi.selbenix.booklibraryui.playlists

import fi.selbenix.booklibraryui.BookOpeningPolicy

/**
 * Result of opening a playlist in the player.
 */
sealed class PlaylistOpeningPolicy {
    object Success : PlaylistOpeningPolicy()
    object OpeningFailure : PlaylistOpeningPolicy()
    data class PolicyFailure(val policy: BookOpeningPolicy) : PlaylistOpeningPolicy()
}
