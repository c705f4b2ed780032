package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import java.io.File
import java.net.URL

/**
 * One track of a Toc. index is its place in the toc, guid the track's guid, duration whole
 * seconds.
 */
data class TocEntry(
    val duration: Int,
    val title: String?,
    val artist: String?,
    val index: Int,
    val guid: Guid,
    val coverImageFile: File?,
    val coverImageUrl: URL?,
    val isAvailableOffline: Boolean,
) {
    /**
     * The same track at the same place; whether it is downloaded does not matter. A playlist may
     * hold one track twice, so the guid alone does not tell entries apart.
     */
    fun isSameEntry(other: TocEntry?): Boolean =
        other != null && other.guid == guid && other.index == index
}

/**
 * The entry of newToc that stands for current, an entry of oldToc: the same track, at the same
 * occurrence when the track is in the toc more than once. Null when current is null or its track
 * is no longer in newToc.
 */
internal fun findOldEntryFromUpdatedToc(oldToc: Toc?, newToc: Toc, current: TocEntry?): TocEntry? {
    current ?: return null
    val occurrence = oldToc?.entries
        ?.take(oldToc.indexOf(current).coerceAtLeast(0))
        ?.count { it.guid == current.guid }
        ?: 0
    val matches = newToc.entries.filter { it.guid == current.guid }
    return matches.getOrNull(occurrence) ?: matches.firstOrNull()
}
