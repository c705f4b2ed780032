package fi.selbenix.booklibraryui.feed

import fi.selbenix.booklibraryui.audiobooks.Kind

public interface AudioInfo {
    public val audio: AudioItems?

    public fun getAudioItems(): List<AudioItem>? = audio?.items

    public fun getKind(): MediaKind = MediaKind.fromString(getKindString())

    public fun getKindString(): String

    /**
     * Albums and playlists share the MUSIC track store kind; new MediaKind values need a branch
     * here.
     */
    public fun getTrackStoreKind(): Kind = when (getKind()) {
        MediaKind.BOOK -> Kind.BOOK
        MediaKind.ALBUM -> Kind.MUSIC
        MediaKind.PLAYLIST -> Kind.MUSIC
        MediaKind.PODCAST -> Kind.PODCAST
    }
}
