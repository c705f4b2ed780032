/*
 * Tests mergeReadingListEdits, which combines a list of reading list edits with an optional remote
 * ReadingList into the items to keep. guid(n) ends in the digit n, so the items sort by n. Each
 * edit is dated n seconds, so the expected add dates can be traced back to their edits.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.common.Guid
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test

class ReadingListMergeTest {
    /**
     * n must be a single digit; a larger n would lengthen the last group of the guid string.
     */
    private fun guid(n: Int) = Guid.newGuid("00000000-0000-4000-8000-00000000000$n")!!

    private fun edit(n: Int, state: ReadingListEdit.NewState) =
        IdentifiedReadingListEdit(ReadingListEdit(guid(n), state, Date(n * 1000L)))

    @Test
    fun remoteItemsWithAddAndRemoveEditsAreMergedUniqueAndOrderedByGuid() {
        val remoteAdded = Date(5)
        val remote = ReadingList(listOf(ReadingListItem(guid(3), remoteAdded), ReadingListItem(guid(1), remoteAdded)))
        val edits = listOf(
            edit(2, ReadingListEdit.NewState.ACTIVE),
            // Already on the remote list: the remote item is kept.
            edit(3, ReadingListEdit.NewState.ACTIVE),
            edit(1, ReadingListEdit.NewState.REMOVED),
            // Added and removed: removal wins.
            edit(4, ReadingListEdit.NewState.ACTIVE),
            edit(4, ReadingListEdit.NewState.REMOVED),
        )

        val merged = edits.mergeReadingListEdits(remote)

        // guid 1 is removed, and guid 4 is added then removed, so it is dropped. Guids 2 and 3
        // remain, ordered by guid even though the remote list starts with 3.
        assertEquals(listOf(guid(2), guid(3)), merged.map { it.guid })
        assertEquals(Date(2000), merged[0].addDate)
        // guid 3 keeps the remote add date 5 rather than its edit's date 3000.
        assertEquals(remoteAdded, merged[1].addDate)
    }

    @Test
    fun withoutRemoteListTheAddedItemsAreMergedAndWithoutEditsTheRemoteListStays() {
        assertEquals(listOf(guid(2)), listOf(edit(2, ReadingListEdit.NewState.ACTIVE)).mergeReadingListEdits(null).map { it.guid })

        val remote = ReadingList(listOf(ReadingListItem(guid(1), Date(1))))
        // With a null edit list, the remote items come back unchanged.
        assertEquals(remote.items, (null as List<IdentifiedReadingListEdit>?).mergeReadingListEdits(remote))
    }
}
