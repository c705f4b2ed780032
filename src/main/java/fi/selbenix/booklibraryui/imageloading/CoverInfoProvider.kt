/*
 * Maps metadata to a CoverInfo. Shared books and podcast episodes carry their own cover fields.
 * Playlists take the cover of the album of their first track, found through the app content
 * provider. Any other metadata gets CoverInfo.empty, and a failed playlist lookup at any step
 * yields the playlist preset.
 */
package fi.selbenix.booklibraryui.imageloading

import fi.selbenix.booklibraryui.feed.AlbumTrack
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid
import fi.selbenix.common.IntSize
import fi.selbenix.common.promise.ProviderSingleWrapper

public class CoverInfoProvider(
    private val appContentProvider: ProviderSingleWrapper<AppContentProvider>,
    private val defaultCoverSize: () -> IntSize,
) {

    public fun coverInfoForMetadata(metadata: Metadata): CoverInfo =
        when (metadata) {
            is SharedBookMetadata ->
                CoverInfo(
                    url = metadata.coverUrl,
                    width = metadata.coverWidth,
                    height = metadata.coverHeight,
                    fallbackDrawable = FALLBACK_DEFAULT,
                )

            is PodcastEpisode ->
                CoverInfo(
                    url = metadata.coverUrl,
                    width = metadata.coverWidth.fallbackIfZeroOrNegative(defaultCoverSize().width),
                    height = metadata.coverHeight.fallbackIfZeroOrNegative(defaultCoverSize().height),
                    fallbackDrawable = FALLBACK_DEFAULT,
                )

            is PlaylistResponse ->
                metadata.tracks.firstOrNull()?.let(::coverInfoForTrack) ?: CoverInfo.emptyPlaylist

            else ->
                CoverInfo.empty
        }

    public fun coverInfoForTrack(trackGuid: Guid): CoverInfo {
        // Each failed step returns the playlist preset rather than null: the provider not being
        // available yet, an unknown track or an unknown album.
        val appContentProvider = appContentProvider.get() ?: return CoverInfo.emptyPlaylist
        val track: AlbumTrack = appContentProvider.albumTrack(trackGuid) ?: return CoverInfo.emptyPlaylist
        val metadata = appContentProvider.albumMetadata(track.albumGuid) ?: return CoverInfo.emptyPlaylist
        // Album covers reached through a track use the playlist fallback drawable, unlike the
        // metadata branches above.
        return CoverInfo(
            url = metadata.coverUrl,
            width = metadata.coverWidth,
            height = metadata.coverHeight,
            fallbackDrawable = FALLBACK_PLAYLIST,
        )
    }
}
