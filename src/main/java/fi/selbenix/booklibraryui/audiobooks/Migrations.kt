/*
 * Moves cover images stored under album GUIDs in the legacy store to files named by the new
 * store's URL-based naming, then passes the legacy directory to Helpers.deleteDirectory. The
 * migration runs once per call, over the given albums only.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import java.io.File

class Migrations(
    private val legacyCoverImageStore: CoverImageStore,
    private val legacyCoverImageDir: File,
    private val coverImageStore: CoverImageStore
) {

    /**
     * Moves the legacy GUID-named cover image files of the given albums to URL-hash-named files
     * and removes the legacy cover image directory.
     */
    fun migrateGuidCoverFilesToUrlHashCoverFiles(albums: List<Album>) {
        albums.forEach { album ->
            val legacyFile = legacyCoverImageStore.legacyCoverImageFile(album.guid)
            // Albums with no legacy file or no cover URL are skipped.
            if (legacyFile.exists() && album.coverImageUrl != null) {
                val targetFile = coverImageStore.coverImageFile(album.coverImageUrl!!)
                // An existing target file is kept. The legacy file is not moved and stays in
                // legacyCoverImageDir, which is handed to deleteDirectory afterwards.
                if (targetFile.exists()) {
                    Log.warn { "Target file for '$legacyFile' already exists: '$targetFile'" }
                } else {
                    // A failed rename is logged but not retried, and the directory is still
                    // deleted afterwards.
                    if (legacyFile.renameTo(targetFile)) {
                        Log.debug {
                            "Migrated cover image for album '${album.guid}'" +
                                " to file: '$targetFile'"
                        }
                    } else {
                        Log.warn { "Could not move '$legacyFile' to '$targetFile'" }
                    }
                }
            }
        }
        // Completed migration, remove old cover image dir
        Helpers.deleteDirectory(legacyCoverImageDir)
        Log.debug { "Migration completed." }
    }
}
