/*
 * Describes one reading-list change: a content guid, its new ACTIVE or REMOVED state, and when it
 * changed, defaulting to construction time.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import fi.selbenix.common.Guid
import java.util.Date

data class ReadingListEdit(val contentGuid: Guid, val newState: NewState, val changedAt: Date = Date()) {
    enum class NewState {
        ACTIVE, REMOVED;
    }
}
