/*
 * Wraps the server's reply; a null items field yields an empty ReadingList.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import fi.selbenix.booklibraryui.model.ReadingList

data class ReadingListResponse(

    val items: List<ReadingListItem>?
) {
    val readingList: ReadingList
        get() = ReadingList(items ?: emptyList())
}
