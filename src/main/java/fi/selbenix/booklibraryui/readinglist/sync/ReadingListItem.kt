/*
 * Models one reading-list entry, a content guid and the time it was added, under the JSON names
 * given; new stamps the current time.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import java.util.Date

data class ReadingListItem(

    @SerializedName("contentGuid")
    val guid: Guid,

    @SerializedName("addedAt")
    val addDate: Date
) {
    companion object {
        internal fun new(guid: Guid): ReadingListItem {
            return ReadingListItem(
                guid = guid,
                addDate = Date()
            )
        }
    }
}
