package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import kotlinx.serialization.Serializable

/**
 * Both maps are keyed by each item's own guid.
 */
@Serializable
data class TrackLibraryMetadata(val tracks: Map<Guid, Track>, val albums: Map<Guid, Album>)
