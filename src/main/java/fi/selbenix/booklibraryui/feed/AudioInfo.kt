/*
 * Derives an item list and a media kind from two raw properties, then maps that kind onto the
 * track store's Kind.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.audiobooks.Kind

public interface AudioInfo {
    public val audio: AudioItems?

    public val audioItems: List<AudioItem>? get() = audio?.items

    public val kind: MediaKind get() = MediaKind.fromString(kindString)

    public val kindString: String?

    public val trackStoreKind: Kind get() = when (kind) {
        MediaKind.BOOK -> Kind.BOOK
        // Albums and playlists both map to MUSIC.
        MediaKind.ALBUM -> Kind.MUSIC
        MediaKind.PLAYLIST -> Kind.MUSIC
        MediaKind.PODCAST -> Kind.PODCAST
    }
}
