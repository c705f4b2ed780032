/*
 * Connects the UI to a replaceable ReadingListStore. It reads guids from the store, adds or
 * removes books by building a new ReadingList and passing it to the store's update, and logs an
 * analytics event for each added or removed guid. It also listens to the current store: when an
 * update says removed books should be deleted, it deletes from the book library the guids that
 * were dropped, then asks the library to notify its listeners. Until setReadingListStore is
 * called, every operation returns early or does nothing.
 */
package fi.selbenix.booklibraryui.readinglist

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListItem
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper

class ReadingListController(private val bookLibrary: BookLibrary) {
    private var readingListStore: ReadingListStore? = null

    private val eventLogger: ProviderSingleWrapper<Optional<BookEventLogger>> =
        Provider.bookEventLogger

    val guids: List<Guid>?
        get() = readingListStore?.readingList?.bookGuids

    val hasReadingListStore: Boolean
        get() = readingListStore != null

    /**
     * Moves the listener from the old store to the new one, so that only the current store
     * triggers deletes and library refreshes.
     */
    fun setReadingListStore(readingListStore: ReadingListStore) {
        val oldValue = this.readingListStore
        oldValue?.removeListener(updateListener)
        this.readingListStore = readingListStore
        readingListStore.addListener(updateListener)
    }

    fun clear() {
        readingListStore?.clear()
    }

    fun addToReadingList(guids: Collection<Guid>) {
        // Returns without changes when there is no store, or when the store has no list yet.
        val oldReadingList: ReadingList = readingListStore?.readingList ?: return
        val newGuids =
            guids.filterNot { counterpartGuid -> oldReadingList.bookGuids.contains(counterpartGuid) }
        if (newGuids.isNotEmpty()) {
            val newReadingList =
                ReadingList(oldReadingList.items + newGuids.map { ReadingListItem.new(it) })
            updateReadingList(newReadingList, oldReadingList)
        }
    }

    fun removeFromReadingList(guids: Collection<Guid>) {
        val oldReadingList: ReadingList = readingListStore?.readingList ?: return
        val newReadingList =
            ReadingList(oldReadingList.items.filterNot { item -> guids.contains(item.guid) })
        updateReadingList(newReadingList, oldReadingList)
        // Deletes every requested guid from the library, including ones that were not in the list,
        // whatever the store's shouldDeleteRemovedBooks flag says.
        bookLibrary.delete(guids)
    }

    fun readingListContainsGuid(guid: Guid): Boolean =
        readingListStore?.readingList?.bookGuids?.contains(guid) ?: false

    fun refreshRemoteReadingList() {
        readingListStore?.refresh()
    }

    fun refreshLocalReadingList() {
        // Without a list there is nothing to show, so library listeners are not notified.
        if (readingListStore?.readingList == null) {
            return
        }
        bookLibrary.notifyListenersOnLibraryUpdated()
    }

    fun onEmptyListPlaceholderButtonClicked() {
        readingListStore?.readingListHost?.onEmptyListPlaceholderButtonClicked()
    }

    fun emptyListPlaceholder(): ReadingListHost.EmptyListPlaceholderStrings? =
        readingListStore?.readingListHost?.emptyListPlaceholder()

    private fun updateReadingList(readingList: ReadingList, previousReadingList: ReadingList?) {
        readingListStore?.update(readingList, previousReadingList)
        postEventsOnReadingListUpdate(
            readingList,
            previousReadingList ?: ReadingList(emptyList())
        )
    }

    private fun postEventsOnReadingListUpdate(
        readingList: ReadingList,
        previousReadingList: ReadingList
    ) {
        // Example: previous [A, B] and new [B, C] give added [C] and removed [A].
        val addedGuids = readingList.bookGuids.minus(previousReadingList.bookGuids)
        val removedGuids = previousReadingList.bookGuids.minus(readingList.bookGuids)

        // If the provided Optional holds no logger, the events are silently skipped.
        eventLogger.get { eventLogger ->
            addedGuids.forEach {
                eventLogger.value?.logEvent("Did add book to reading list", it)
            }
            removedGuids.forEach {
                eventLogger.value?.logEvent("Did remove book from reading list", it)
            }
        };
    }

    private fun deleteRemovedBooks(
        newReadingList: ReadingList?,
        previousReadingList: ReadingList?
    ) {
        if (newReadingList == null || previousReadingList == null) {
            return
        }
        // Deletes only the guids that were in the previous list and are missing from the new one;
        // it does nothing if either list is null.
        bookLibrary.delete(previousReadingList.bookGuids.minus(newReadingList.bookGuids))
    }

    private val updateListener =
        object : ReadingListDidUpdateListener {
            override fun onUpdate(
                newReadingList: ReadingList?,
                oldReadingList: ReadingList?,
                shouldDeleteRemovedBooks: Boolean
            ) {
                if (shouldDeleteRemovedBooks) {
                    deleteRemovedBooks(newReadingList, oldReadingList)
                }
                // Runs after any deletion, whether or not one happened, so the library refresh
                // reflects the removed books.
                refreshLocalReadingList()
            }
        }
}
