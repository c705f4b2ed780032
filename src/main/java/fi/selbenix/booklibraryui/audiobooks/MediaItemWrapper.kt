/*
 * Bundles a built MediaItem with its audio asset and any offline license.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.media3.common.MediaItem
import fi.selbenix.booklibraryui.feed.AudioAsset

class MediaItemWrapper(
    val mediaItem: MediaItem,
    val audioAsset: AudioAsset,
    val localLicense: LocalLicense?
)
