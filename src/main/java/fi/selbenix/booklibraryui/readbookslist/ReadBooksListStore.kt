/*
 * Keeps a local list of read (completed) books by merging pending edits from the event store over
 * the last known server list, and sends those edits to the server. On construction the server list
 * cached on disk is read and merged. setCompleted turns the completion map into add and remove
 * edits and passes them to refresh, which gets the pending edits from the event store, recomputes
 * the local list and then sends the edits over the network. On success the returned list becomes
 * the server list and is saved to disk, the sent edits are dropped from the event store, and the
 * local list is recomputed. didChange fires only when the merged guid list differs from the
 * previous one.
 */
package fi.selbenix.booklibraryui.readbookslist

import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.readinglist.sync.IdentifiedReadingListEdit
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListEdit
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListEventStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncNetworking
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncServerDiskStore
import fi.selbenix.booklibraryui.readinglist.sync.mergeReadingListEdits
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class ReadBooksListStore(
    private val networking: ReadingListSyncNetworking,
    private val serverDiskStore: ReadingListSyncServerDiskStore,
    private val eventStore: ReadingListEventStore
) {

    /**
     * The server list with pending edits merged on top; its guids are compared against each newly
     * merged result to decide whether to notify.
     */
    private var localReadBooksList: ReadingList? = null
    internal var serverReadBooksList: ReadingList? = null
        private set
    private val didChangeSubject = PublishSubject.create<Unit>()
    private val disposeBag = CompositeDisposable()
    /**
     * Rebuilt from the local list on every merge, so entries set to false by setCompleted do not
     * survive the next recomputation.
     */
    private var completedBooks = mutableMapOf<Guid, Boolean>()
    private val localBookCompletionsLoaded = ProviderSingleWrapper<Boolean>()

    init {
        serverDiskStore.read().subscribeBy { bookCompletions ->
            serverReadBooksList = bookCompletions.value
            computeLocalReadBooksListAndNotify(serverReadBooksList)
        }
    }

    val didChange: Observable<Unit>
        get() = didChangeSubject

    fun isCompleted(guid: Guid): Boolean {
        // Guids never seen, or seen before any merge has run, count as not completed.
        return completedBooks[guid] ?: false
    }

    fun setCompleted(guids: Collection<Guid>, isCompleted: Boolean) {
        localBookCompletionsLoaded.get {
            // Taken before the map is updated, so the diff below compares the requested state
            // against what the local list currently holds.
            val localGuids = localReadBooksList?.bookGuids?.toList() ?: listOf()

            guids.forEach { guid ->
                completedBooks[guid] = isCompleted
            }


            // Example: local list [A, B], so the map starts as {A:true, B:true}. Calling
            // setCompleted([B], false) and then setCompleted([C], true) gives new completed guids
            // [A, C], which yields an ACTIVE edit for C and a REMOVED edit for B.
            val newCompletedGuids = completedBooks.filter { it.value == true }.keys.toList()

            // Diff the completed books against the local list into add and remove edits
            val edits =
                (newCompletedGuids.minus(localGuids).map {
                    ReadingListEdit(
                        it,
                        ReadingListEdit.NewState.ACTIVE
                    )
                } +
                        localGuids.minus(newCompletedGuids).map {
                            ReadingListEdit(
                                it,
                                ReadingListEdit.NewState.REMOVED
                            )
                        }
                        ).map { IdentifiedReadingListEdit(it) }
            refresh(edits)
        }
    }

    fun refresh() {
        refresh(null)
    }

    fun clear() {
        // Disposes pending event store and network subscriptions, so their callbacks can no longer
        // overwrite the state reset below.
        disposeBag.clear()
        serverDiskStore.save(ReadingList(emptyList()))
        eventStore.clear()

        serverReadBooksList = null
        localReadBooksList = null
        completedBooks = mutableMapOf()
    }

    private fun refresh(edits: List<IdentifiedReadingListEdit>?) {
        localBookCompletionsLoaded.get { performRefresh(edits) }
    }

    private fun performRefresh(newEdits: List<IdentifiedReadingListEdit>?) {
        // The local list is recomputed before the network call, so listeners see the edits before
        // the server answers.
        eventStore.allEdits(newEdits)
            .subscribe { edits ->
                computeLocalReadBooksListAndNotify(serverReadBooksList, edits)
                performNetworkingUpdate(edits)
            }
            .disposeIn(disposeBag)
    }

    private fun performNetworkingUpdate(edits: List<IdentifiedReadingListEdit>) {
        // On error the edits are only logged and stay in the event store, so a later refresh can
        // send them again. On success the sent edits are removed and the merge reruns against the
        // new server list with whatever edits remain.
        networking.update(edits).subscribeBy(
            onError = {
                Log.warn("Could not update read books list: $it")
            },
            onSuccess = { response ->
                Log.debug { "Read books list updated" }
                val updatedReadingList = response.readingList
                serverReadBooksList = updatedReadingList
                serverDiskStore.save(updatedReadingList)
                eventStore.removeEdits(edits)
                computeLocalReadBooksListAndNotify(updatedReadingList)
            }
        ).disposeIn(disposeBag)
    }

    /**
     * Used when only the base list changed: it merges the event store's current edits, passing
     * null for new edits.
     */
    private fun computeLocalReadBooksListAndNotify(readBooksList: ReadingList?) {
        eventStore.allEdits(null).subscribe { edits ->
            computeLocalReadBooksListAndNotify(
                readBooksList,
                edits
            )
        }.disposeIn(disposeBag)
    }

    private fun computeLocalReadBooksListAndNotify(
        readBooksList: ReadingList?,
        edits: List<IdentifiedReadingListEdit>
    ) {
        val localItems = edits.mergeReadingListEdits(readBooksList)
        val localBooks = localItems.map { it.guid }
        // This is a list comparison, so order matters. Before the first merge the local list is
        // null, so the first computation always notifies.
        val readingListChanged = localBooks != localReadBooksList?.bookGuids
        localReadBooksList = ReadingList(localItems)
        completedBooks = (localReadBooksList?.bookGuids ?: listOf()).associateWith { true }.toMutableMap()
        // Marks completions as loaded. setCompleted and refresh both run their work through this
        // wrapper.
        localBookCompletionsLoaded.set(true)
        if (readingListChanged) {
            didChangeSubject.onNext(Unit)
        }
    }
}
