/*
 * Builds playlist service URLs by appending one path segment to a replaceable prefix, so each URL
 * follows the prefix current at the time it is read.
 */
package fi.selbenix.booklibraryui.playlists

import android.net.Uri
import fi.selbenix.common.Guid
import java.net.URL

internal class UrlFactory(prefixUrl: URL) {

    private var prefixUri = createUri(prefixUrl)

    fun updatePrefixUrl(prefixUrl: URL) {
        prefixUri = createUri(prefixUrl)
    }

    fun playlistUrl(playlistGuid: Guid) =
        urlWithPath(playlistGuid.toString())

    val allPlaylistsUrl: URL
        get() = urlWithPath("by-user")

    val createPlaylistUrl: URL
        get() = urlWithPath("create")


    /**
     * appendPath encodes the segment, so a '/' inside it is escaped rather than adding a level.
     * For example, a prefix ending in /playlists plus "create" gives /playlists/create.
     */
    private fun urlWithPath(path: String): URL =
        URL(prefixUri.buildUpon()
            .appendPath(path)
            .build()
            .toString())

    private fun createUri(url: URL) =
        Uri.parse(url.toString())
}
