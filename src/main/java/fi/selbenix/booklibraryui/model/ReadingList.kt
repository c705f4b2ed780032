/*
 * Reading list stored as dated items or as bare book GUIDs (JSON key bookGuids), exposing both
 * views lazily.
 */
package fi.selbenix.booklibraryui.model

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListItem
import fi.selbenix.common.Guid
import java.util.Date

data class ReadingList(

    private var _items: List<ReadingListItem>?,

    @SerializedName("bookGuids")
    private var _bookGuids: List<Guid>? = null

) {

    // Each list is derived from the other when missing, and cached.
    val items get() = _items ?: run {
        // Every item built in this pass shares one timestamp, so all converted GUIDs get the same
        // date.
        val date = Date()
        _items = (_bookGuids?.map { ReadingListItem(it, date) } ?: emptyList())
        _items!!
    }

    val bookGuids get() = _bookGuids ?: run {
        // Only each item's guid survives the conversion; with neither list set, both getters
        // return and cache empty lists.
        _bookGuids = (_items?.map { it.guid } ?: emptyList())
        _bookGuids!!
    }
}
