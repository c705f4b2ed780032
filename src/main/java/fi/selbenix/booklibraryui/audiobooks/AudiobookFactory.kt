package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid

/**
 * Creates the library's Audiobook objects over its track and cover stores.
 */
class AudiobookFactory(
    private val trackStore: TrackStore,
    private val coverImageStore: CoverImageStore,
) {
    /**
     * A book with no album and no tracks yet.
     */
    fun newAudiobook(guid: Guid): Audiobook = Audiobook(guid, null, null, trackStore, coverImageStore)

    /**
     * A stored book, with its state read from the track store; null when it has no tracks. Runs
     * off the main thread.
     */
    fun audiobookFromTracks(tracks: List<Track>, album: Album): Audiobook? {
        if (tracks.isEmpty()) return null
        return Audiobook(album.guid, tracks, album, trackStore, coverImageStore).apply { loadState() }
    }
}
