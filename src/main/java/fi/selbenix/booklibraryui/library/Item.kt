package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.common.Guid

/**
 * Identity shared by everything the library lists: library entries, metadata and playlists.
 */
interface Item {
    val guid: Guid
    val kind: MediaKind
}
