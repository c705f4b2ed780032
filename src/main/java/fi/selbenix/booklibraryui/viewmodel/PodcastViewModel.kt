/*
 * Builds a PodcastViewModel as a header row for the podcast followed by one Episode row per
 * episode, in list order. Episode rows take cover info from the shared provider, player state from
 * the optional player, and completion from the optional read-books store.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.feed.Podcast
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore

data class PodcastViewModel(val items: List<PodcastViewModelItem>) {
  companion object {
    fun from(
      podcast: Podcast,
      player: AudiobookPlayer?,
      readBooksListStore: ReadBooksListStore?
    ): PodcastViewModel {
      val items = mutableListOf<PodcastViewModelItem>()

      items += PodcastViewModelItem.Header(
        title = podcast.title,
        description = podcast.description,
        htmlDescription = podcast.htmlDescription,
        coverUrl = podcast.coverUrl,
      )

      // The provider is fetched once for all episodes. If none is available, every episode gets
      // null cover info.
      val coverInfoProvider: CoverInfoProvider? = Provider.coverInfoProvider.get()
      // A null episode list leaves only the header, and index is the episode's position in the
      // list.
      items += podcast.episodes?.mapIndexed { index, episode ->
        PodcastViewModelItem.Episode(
          title = episode.title,
          description = episode.description,
          coverInfo = coverInfoProvider?.coverInfoForMetadata(episode),
          guid = episode.guid,
          playerState = if (player?.currentTocEntry?.guid == episode.guid) {
            // This is reached only when the player's current entry has this episode's guid, so the
            // player is non-null here.
            if (player.isPlaying) {
              PodcastViewModelItem.PlayerState.PLAYING
            } else {
              PodcastViewModelItem.PlayerState.PAUSED
            }
          } else {
            PodcastViewModelItem.PlayerState.NONE
          },
          index = index,
          isCompleted = readBooksListStore?.isCompleted(episode.guid) ?: false,
          episode = episode,
        )
      } ?: emptyList()

      return PodcastViewModel(items)
    }
  }
}
