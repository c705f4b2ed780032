/*
 * A playlist's download status as audiobook disk and loading states.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.booklibraryui.audiobooks.Audiobook

data class PlaylistDownloadState(
    val diskState: Audiobook.DiskState,
    val loadingState: Audiobook.LoadingState?,
)
