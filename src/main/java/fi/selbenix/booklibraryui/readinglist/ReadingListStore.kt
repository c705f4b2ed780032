/*
 * Declares the contract of a reading list holder: a current list that may be null, methods to
 * update, clear and refresh it, and registration of ReadingListDidUpdateListener callbacks.
 */
package fi.selbenix.booklibraryui.readinglist

import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost

/**
 * Holds the reading list and tells listeners when it changes.
 */
interface ReadingListStore {
    val readingListHost: ReadingListHost
    val readingList: ReadingList?

    fun update(readingList: ReadingList, previousReadingList: ReadingList?)
    fun clear()
    fun refresh()
    fun addListener(listener: ReadingListDidUpdateListener)
    fun removeListener(listener: ReadingListDidUpdateListener)
}
