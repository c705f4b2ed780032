/*
 * Opens the detail screen that matches a library entry's type in the current book library tab.
 * Shared book metadata and podcast episodes get a BookDetailsFragment, and playlist responses get
 * a PlaylistFragment.
 */
package fi.selbenix.booklibraryui.fragments.details

import fi.selbenix.booklibraryui.openFragmentInCurrentBookLibraryTab
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.booklibraryui.fragments.PlaylistFragment
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Log

internal fun openDetailFragment(metadata: Metadata) {
    val fragment: ActionBarUpdatingFragment = when (metadata) {
        is SharedBookMetadata -> BookDetailsFragment.createBookDetailsFragment(metadata.guid, metadata.kind)
        is PodcastEpisode -> BookDetailsFragment.createPodcastDetailsFragment(metadata.seriesGuid, metadata.guid)
        is PlaylistResponse -> PlaylistFragment.create(metadata)
        else -> {
            // Any other Metadata type is only logged, and returning here means no fragment is
            // opened.
            Log.warn { "Unknown library entry type: $metadata" }
            return
        }
    }
    openFragmentInCurrentBookLibraryTab(fragment)
}
