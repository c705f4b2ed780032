package fi.selbenix.booklibraryui.readinglist

import fi.selbenix.booklibraryui.model.ReadingList

interface ReadingListDidUpdateListener {
    /**
     * success is true when the change came from the synced store.
     */
    fun onUpdate(readingList: ReadingList?, previousReadingList: ReadingList?, success: Boolean)
}
