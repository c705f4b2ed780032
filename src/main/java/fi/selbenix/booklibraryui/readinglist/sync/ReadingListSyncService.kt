/*
 * Keeps the reading list as the last server list merged with locally stored pending edits, and
 * pushes those edits to the server. On start the disk copy of the server list is read and merged.
 * Each update or refresh collects edits from the event store, publishes the merged list, then
 * sends the edits. A successful reply replaces and saves the server list, drops the sent edits and
 * recomputes the merge.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost
import fi.selbenix.booklibraryui.readinglist.ReadingListDidUpdateListener
import fi.selbenix.booklibraryui.readinglist.ReadingListStore
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class ReadingListSyncService(private val networking: ReadingListSyncNetworking,
                             private val serverDiskStore: ReadingListSyncServerDiskStore,
                             private val eventStore: ReadingListEventStore,
                             override val readingListHost: ReadingListHost
) : ReadingListStore {

    /**
     * Server list with pending edits applied; readingList exposes it and change detection compares
     * against it.
     */
    private var localReadingList: ReadingList? = null
    /**
     * Last list received from the server or loaded from disk; null until either arrives, and again
     * after clear.
     */
    private var serverReadingList: ReadingList? = null
    private val listeners = mutableSetOf<ReadingListDidUpdateListener>()
    private val localReadingListLoaded = ProviderSingleWrapper<Boolean>()
    private val didPerformNetworkUpdateSubject = PublishSubject.create<List<Guid>>()
    private val disposeBag = CompositeDisposable()

    override val readingList: ReadingList?
        get() = localReadingList

    override fun addListener(listener: ReadingListDidUpdateListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: ReadingListDidUpdateListener) {
        listeners.remove(listener)
    }

    val didPerformNetworkUpdate: Observable<List<Guid>> = didPerformNetworkUpdateSubject

    init {
        // Start from the last server state saved on disk
        serverDiskStore.read().subscribeBy(onSuccess = { readingList ->
            serverReadingList = readingList.value
            computeLocalReadingListAndNotify(readingList.value)
        })
    }

    override fun update(readingList: ReadingList, previousReadingList: ReadingList?) {
        val previousList = previousReadingList ?: ReadingList(emptyList())

        // `bookGuids` are the "content guids" of each item in the reading list
        val addedBookGuids = readingList.bookGuids.minus(previousList.bookGuids)
        val addedReadingListEdits = addedBookGuids.map {
            ReadingListEdit(it, ReadingListEdit.NewState.ACTIVE)
        }

        val removedBookGuids = previousList.bookGuids.minus(readingList.bookGuids)
        val removedReadingListEdits = removedBookGuids.map {
            ReadingListEdit(it, ReadingListEdit.NewState.REMOVED)
        }

        val addRemoveEdits = addedReadingListEdits + removedReadingListEdits
        refresh(addRemoveEdits.map { IdentifiedReadingListEdit(it) })
    }

    override fun refresh() {
        refresh(null)
    }

    /**
     * Disposing first cancels in-flight store and network subscriptions, so a late reply cannot
     * refill the cleared state; listeners are not told about the clearing.
     */
    override fun clear() {
        disposeBag.clear()
        serverDiskStore.save(ReadingList(emptyList()))
        eventStore.clear()

        serverReadingList = null
        localReadingList = null
    }

    private fun refresh(edits: List<IdentifiedReadingListEdit>?) {
        // The callback ignores the flag's value and always runs the refresh.
        localReadingListLoaded.get { isComplete ->
            performRefresh(edits)
        }
    }

    private fun performRefresh(edits: List<IdentifiedReadingListEdit>?) {
        eventStore.allEdits(edits)
            .subscribe {
                // The merged list is published before the request, so edits show at once; a failed
                // request does not remove them from the event store.
                computeLocalReadingListAndNotify(serverReadingList, it)
                performNetworkingUpdate(it)
            }
            .disposeIn(disposeBag)
    }

    /**
     * On success, only the edits just sent are removed, and the local list is recomputed from the
     * reply plus any edits still stored; failures are only logged.
     */
    private fun performNetworkingUpdate(identifiedEdits: List<IdentifiedReadingListEdit>) {
        networking.update(identifiedEdits).subscribeBy(
            onError = {
                Log.warn("Could not update reading list: $it")
            },
            onSuccess = {
                Log.debug { "Reading list updated" }

                val readingList = it.readingList
                serverReadingList = readingList
                serverDiskStore.save(readingList)

                eventStore.removeEdits(identifiedEdits)

                computeLocalReadingListAndNotify(readingList)
                localReadingList?.bookGuids?.let { guids ->
                    didPerformNetworkUpdateSubject.onNext(guids)
                }
            })
            .disposeIn(disposeBag)
    }

    private fun computeLocalReadingListAndNotify(readingList: ReadingList?) {
        // Uses every stored edit, so pending changes stay visible over a server list from disk or
        // the network.
        eventStore.allEdits(null)
            .subscribe {
                computeLocalReadingListAndNotify(readingList, it)
            }
            .disposeIn(disposeBag)
    }

    private fun computeLocalReadingListAndNotify(readingList: ReadingList?, edits: List<IdentifiedReadingListEdit>) {
        val mergedGuids = edits.mergeReadingListEdits(readingList)
        val combinedReadingList = ReadingList(mergedGuids)
        val mergedGuidsNoDuplicates = mergedGuids.map { it.guid }

        // A null localReadingList never equals a list, so the first computation always notifies; a
        // change in added dates alone replaces the list silently.
        val shouldNotify = mergedGuidsNoDuplicates != localReadingList?.bookGuids
        val previousReadingList = localReadingList
        localReadingList = combinedReadingList
        localReadingListLoaded.set(true)


        if (shouldNotify) {
            notifyListeners(combinedReadingList, previousReadingList)
        }
    }

    private fun notifyListeners(readingList: ReadingList, previousReadingList: ReadingList?) {
        // Iterates over a copy so a listener may add or remove listeners during its callback.
        for (listener in listeners.toList()) {
            listener.onUpdate(readingList, previousReadingList, success = true)
        }
    }
}

// Remote items plus added ones, without removed ones, unique by guid and ordered by guid.
fun List<IdentifiedReadingListEdit>?.mergeReadingListEdits(readingList: ReadingList?): List<ReadingListItem> {
    // Only ACTIVE edits become items, stamped with the edit's change time.
    val addEdits = this?.filter { it.edit.newState == ReadingListEdit.NewState.ACTIVE }?.map {
        ReadingListItem(it.edit.contentGuid, it.edit.changedAt)
    } ?: emptyList()
    val removedEdits = this?.filter { it.edit.newState == ReadingListEdit.NewState.REMOVED }?.map {
        it.edit.contentGuid
    } ?: emptyList()

    // Without a remote list the added items alone make up the result.
    val remote = readingList?.items ?: emptyList()
    // Example: remote [b1] with edits add a, add b2, remove c gives [b1, a, b2], which distinct
    // cuts to [b1, a] and sorting turns into [a, b1]; a remove beats an add for the same guid in
    // any edit order.
    return (remote + addEdits)
        .filterNot { removedEdits.contains(it.guid) }
        .distinctBy { it.guid }
        .sortedWith(compareBy { it.guid.toString() })
}
