package fi.selbenix.booklibraryui.audiobooks

import java.io.File
import java.net.URL

/**
 * The table of contents of one audiobook or album: its tracks in play order. guidString is the
 * book's guid as a string, under which its playing position is stored.
 */
data class Toc(
    val guidString: String,
    val coverImageFile: File?,
    val coverImageUrl: URL?,
    val info: AudiobookInfo,
    val entries: List<TocEntry>,
) {
    /**
     * -1 when the entry is not in this toc.
     */
    fun indexOf(entry: TocEntry): Int = entries.indexOfFirst { it.isSameEntry(entry) }

    /**
     * Null for the last entry and for an entry not in this toc.
     */
    fun nextTocEntry(entry: TocEntry): TocEntry? =
        indexOf(entry).takeIf { it >= 0 }?.let { entries.getOrNull(it + 1) }
}
