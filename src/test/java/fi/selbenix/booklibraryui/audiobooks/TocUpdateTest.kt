/*
 * Builds small tables of contents from track GUIDs with offline flags. It checks how
 * findOldEntryFromUpdatedToc maps an entry of an old table onto a new one, or finds no match.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * When a book's tracks change (a track downloaded or removed), the player keeps its place through
 * findOldEntryFromUpdatedToc.
 */
class TocUpdateTest {
    private val a = Guid.newGuid("a")!!
    private val b = Guid.newGuid("b")!!

    /**
     * Each entry takes its list position as its index and a title made from that position. So two
     * tables differ only in GUID order and offline flags.
     */
    private fun toc(vararg tracks: Pair<Guid, Boolean>) = Toc(
        "book", null, null, AudiobookInfo("Title", "Author", true),
        tracks.mapIndexed { index, (guid, offline) -> TocEntry(60, "t$index", null, index, guid, null, null, offline) },
    )

    @Test
    fun currentEntryIsFoundInTheUpdatedToc() {
        val old = toc(a to false, b to false)
        val new = toc(a to false, b to true)

        val updated = findOldEntryFromUpdatedToc(old, new, old.entries[1])!!

        assertEquals(1, updated.index)
        assertTrue(updated.isAvailableOffline)
        // The matched entry is the last one in the new table, so it has no next entry.
        assertNull(new.nextTocEntry(updated))
    }

    @Test
    fun repeatedTrackKeepsItsOccurrenceAndRemovedTrackIsLost() {
        val old = toc(a to false, b to false, a to false)

        // The old entry is the second occurrence of a, at index 2. In the new table the second a
        // also sits at index 2, behind b, so the occurrence count is what matches.
        assertEquals(2, findOldEntryFromUpdatedToc(old, toc(b to false, a to false, a to true), old.entries[2])!!.index)
        // b is gone from the new table, so nothing matches. A null old entry also gives null.
        assertNull(findOldEntryFromUpdatedToc(old, toc(a to false), old.entries[1]))
        assertNull(findOldEntryFromUpdatedToc(old, toc(a to false), null))
    }
}
