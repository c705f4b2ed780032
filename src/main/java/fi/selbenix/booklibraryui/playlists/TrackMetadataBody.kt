/*
 * Carries a list of track GUIDs as a body, in given order.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.common.Guid

data class TrackMetadataBody(
    val trackGuids: List<Guid>,
)
