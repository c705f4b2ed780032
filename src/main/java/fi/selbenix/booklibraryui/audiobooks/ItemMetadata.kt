/*
 * Display metadata for a playable item; duration and byte length are read live from its audio
 * asset.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.feed.AudioAsset
import fi.selbenix.common.Guid
import java.net.URL

data class ItemMetadata(
    val title: String? = null,
    val artist: String? = null,
    val guid: Guid? = null,
    val coverImageUrl: URL? = null,
    val audioAsset: AudioAsset
) {
    val duration get() = audioAsset.duration
    val byteLength get() = audioAsset.byteLength
}
