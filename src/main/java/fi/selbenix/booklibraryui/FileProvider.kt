/*
 * Returns where the library keeps each of its stores under a caller-given directory, by joining a
 * fixed name to dir. The same dir always yields the same path, so every reader and writer of a
 * store must pass the same dir.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import java.io.File

/**
 * Locations of the library's on-disk stores under the given directory. Builds paths only;
 * nothing is created or read here.
 */
object FileProvider {
    /**
     * A directory, not a file, unlike the .json paths here; playlistsDirectory and
     * compositionDirectory are directories too.
     */
    fun localItemDirectory(context: Context, dir: File): File = File(dir, "booklibraryui-local-items")

    fun readingListItemsFile(context: Context, dir: File): File = File(dir, "booklibraryui-reading-list-items.json")

    fun readingListEventsFile(context: Context, dir: File): File = File(dir, "booklibraryui-reading-list-events.json")

    /**
     * The local position state and the server's position state are kept in two separate files.
     */
    fun readingPositionStateFile(context: Context, dir: File): File = File(dir, "booklibraryui-reading-position-state.json")

    fun readingPositionServerStateFile(context: Context, dir: File): File = File(dir, "booklibraryui-reading-position-server-state.json")

    fun readBooksListItemsFile(context: Context, dir: File): File = File(dir, "booklibraryui-read-books-list-items.json")

    fun readBooksListEventsFile(context: Context, dir: File): File = File(dir, "booklibraryui-read-books-list-events.json")

    fun playlistsDirectory(context: Context, dir: File): File = File(dir, "booklibraryui-playlists")

    fun compositionDirectory(context: Context, dir: File): File = File(dir, "booklibraryui-compositions")

    fun ratingsFeedFile(context: Context, dir: File): File = File(dir, "booklibraryui-ratings.json")

    fun userRatingsFeedFile(context: Context, dir: File): File = File(dir, "booklibraryui-user-ratings.json")
}
