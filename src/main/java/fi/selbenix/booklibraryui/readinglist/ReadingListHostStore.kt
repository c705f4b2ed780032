/*
 * Adapts a ReadingListHost to the ReadingListStore interface. The list is read directly from the
 * host, and each update is forwarded to the host before registered listeners are told not to
 * delete removed books. clear and refresh do nothing.
 */
package fi.selbenix.booklibraryui.readinglist

import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost

internal class ReadingListHostStore(override val readingListHost: ReadingListHost) :
    ReadingListStore {

    override val readingList: ReadingList?
        get() = readingListHost.readingList()

    override fun update(readingList: ReadingList, previousReadingList: ReadingList?) {
        readingListHost.onDidUpdateReadingList(readingList, previousReadingList)
        // Iterates over a copy, so a listener can add or remove listeners during the callback
        // without changing this loop.
        listeners.toSet().forEach {
            it.onUpdate(readingList, previousReadingList, false)
        }
    }

    override fun clear() {
    }

    override fun refresh() {
    }

    override fun addListener(listener: ReadingListDidUpdateListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: ReadingListDidUpdateListener) {
        listeners.remove(listener)
    }

    private val listeners = mutableSetOf<ReadingListDidUpdateListener>()
}
