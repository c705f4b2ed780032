/*
 * Body listing playlists, each parsed as a PlaylistResponse.
 */
package fi.selbenix.booklibraryui.playlists

data class PlaylistsResponse(
    val playlists: List<PlaylistResponse>,
)
