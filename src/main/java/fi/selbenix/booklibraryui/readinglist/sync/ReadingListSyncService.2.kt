package fi.selbenix.booklibraryui.readinglist.sync

import fi.selbenix.booklibraryui.model.ReadingList

// Remote items plus added ones, without removed ones, unique by guid and ordered by guid.
fun List<IdentifiedReadingListEdit>?.mergeReadingListEdits(readingList: ReadingList?): List<ReadingListItem> {
    val addEdits = this?.filter { it.edit.newState == ReadingListEdit.NewState.ACTIVE }?.map {
        ReadingListItem(it.edit.contentGuid, it.edit.changedAt)
    } ?: emptyList()
    val removedEdits = this?.filter { it.edit.newState == ReadingListEdit.NewState.REMOVED }?.map {
        it.edit.contentGuid
    } ?: emptyList()

    // Without a remote list the result is empty, even when there are add edits.
    val remote = readingList?.items ?: return listOf()
    // Remote items come first, so a duplicate guid keeps the remote item; a removed guid is
    // dropped even if also added.
    return (remote + addEdits)
        .filterNot { removedEdits.contains(it.guid) }
        .distinctBy { it.guid }
        .sortedWith(compareBy { it.guid.toString() })
}
