/*
 * Wraps one Album with a version number, which decoding sets to 1 when the input omits it.
 */
package fi.selbenix.booklibraryui.audiobooks

import kotlinx.serialization.Serializable

@Serializable
internal data class AlbumMetadata(
    val album: Album,
    val version: Int = 1
)
