/*
 * Flat summary of a library item built from Metadata, copying identity, title, author,
 * availability flags and kind.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid

public data class Book(
    val guid: Guid,
    val title: String,
    val author: String,
    val isFree: Boolean,
    val isPodcast: Boolean,
    val kind: MediaKind,
) {

    internal companion object {

        fun fromMetadata(metadata: Metadata): Book =
            Book(
                guid = metadata.guid,
                title = metadata.title,
                author = metadata.authorOrArtist.orEmpty(),
                isFree = metadata.isFreelyAvailable,
                isPodcast = metadata.isPodcast,
                kind = metadata.kind,
            )
    }
}
