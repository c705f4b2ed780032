/*
 * Builds a PlaylistViewModel from a playlist response, with one Header row first and then a Track
 * row for each track that the content provider can resolve. The header's download state comes from
 * the optional download state. A track is marked playing only when the player is on this playlist,
 * at that track's index, and is playing.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.playlists.PlaylistDownloadState
import fi.selbenix.booklibraryui.playlists.PlaylistResponse

internal fun createViewModel(
  playlist: PlaylistResponse,
  contentProvider: AppContentProvider,
  coverInfoProvider: CoverInfoProvider,
  audiobookPlayer: AudiobookPlayer?,
  downloadState: PlaylistDownloadState?,
  state: PlaylistViewModel.State,
): PlaylistViewModel {
  val items = mutableListOf<PlaylistViewModelItem>()

  // item 0
  items += PlaylistViewModelItem.Header(
    title = playlist.title,
    coverInfo = coverInfoProvider.coverInfoForMetadata(playlist),
    downloadState = when {
      // An in-progress load takes priority over the disk state. The percent is bytes downloaded
      // divided by expected bytes, times 100, then truncated, so 250 of 1000 gives 25.
      downloadState?.loadingState != null -> {
        DownloadState.Downloading(
          ((downloadState.loadingState.totalBytesDownloaded.toDouble() /
            downloadState.loadingState.totalExpectedByteLength) * 100).toInt()
        )
      }
      downloadState?.diskState == Audiobook.DiskState.DOWNLOADED -> {
        DownloadState.Downloaded
      }
      else -> {
        DownloadState.NotDownloaded
      }
    },
    playlistHasContent = playlist.tracks.isNotEmpty()
  )

  // items 1-n
  val activeTocEntryIndex = audiobookPlayer?.currentTocEntryIndex ?: -1
  // Tracks the content provider cannot resolve are dropped, but index stays the track's position
  // in playlist.tracks, so it can still match the player's entry index. With no player, the active
  // index is -1 and no track matches.
  items += playlist.tracks.mapIndexedNotNull { index, trackGuid ->
    val track = contentProvider.albumTrack(trackGuid) ?: return@mapIndexedNotNull null
    PlaylistViewModelItem.Track(
      title = track.audioItem.title,
      artist = track.audioItem.artist,
      coverInfo = coverInfoProvider.coverInfoForTrack(trackGuid),
      guid = trackGuid,
      albumGuid = track.albumGuid,
      index = index,
      isPlaying = index == activeTocEntryIndex && audiobookPlayer?.guid == playlist.guid && audiobookPlayer.isPlaying,
    )
  }

  return PlaylistViewModel(
    items,
    state,
    1
  )
}
