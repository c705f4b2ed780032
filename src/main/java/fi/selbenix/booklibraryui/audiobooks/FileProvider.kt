/*
 * Maps a library location L to the fixed paths of its audiobook data, all under L/audiobooks:
 * covers at L/audiobooks/covers and tracks at L/audiobooks/tracks, for example. It only builds
 * File paths and creates nothing on disk.
 */
package fi.selbenix.booklibraryui.audiobooks

import java.io.File

/**
 * Where the audiobook library keeps its files under its location.
 */
object FileProvider {
    fun audiobooksDirectory(libraryLocation: File) = File(libraryLocation, "audiobooks")

    fun coverImageDirectory(libraryLocation: File) = File(audiobooksDirectory(libraryLocation), "covers")

    fun downloadTempDirectory(libraryLocation: File) = File(audiobooksDirectory(libraryLocation), "tmp")

    /**
     * Covers of older versions, named by guid; migrated when present.
     */
    fun legacyCoverImageDirectory(libraryLocation: File) = File(audiobooksDirectory(libraryLocation), "images")

    fun trackContentsDirectory(libraryLocation: File) = File(audiobooksDirectory(libraryLocation), "tracks")

    fun licenseDirectory(libraryLocation: File) = File(audiobooksDirectory(libraryLocation), "licenses")

    fun trackMetadataContentsDirectory(libraryLocation: File) = File(audiobooksDirectory(libraryLocation), "trackmetadata")

    fun albumMetadataContentsDirectory(libraryLocation: File) = File(audiobooksDirectory(libraryLocation), "albummetadata")

    /**
     * This takes the audiobooks directory, not the library location: passing
     * audiobooksDirectory(L) gives L/audiobooks/positions.json.
     */
    fun playingPositionsFile(audiobooksDirectory: File) = File(audiobooksDirectory, "positions.json")
}
