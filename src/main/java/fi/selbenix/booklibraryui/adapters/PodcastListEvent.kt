/*
 * Events a podcast list emits: a row tap carries the episode Guid, a cover tap its Metadata.
 */
package fi.selbenix.booklibraryui.adapters

import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid

internal sealed class PodcastListEvent {
    data class ItemClicked(val episodeGuid: Guid) : PodcastListEvent()
    data class ItemCoverClicked(val episode: Metadata) : PodcastListEvent()
}
