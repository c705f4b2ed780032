/*
 * Holds track metadata as a list of audio items.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.booklibraryui.feed.AudioItem

data class TrackMetadataResponse(
    val tracks: List<AudioItem>,
)
