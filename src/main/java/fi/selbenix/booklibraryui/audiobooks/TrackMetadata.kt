/*
 * Per-file JSON record wrapping one Track with a format version, default 1.
 */
package fi.selbenix.booklibraryui.audiobooks

import kotlinx.serialization.Serializable

@Serializable
data class TrackMetadata(val track: Track, val version: Int = 1)
