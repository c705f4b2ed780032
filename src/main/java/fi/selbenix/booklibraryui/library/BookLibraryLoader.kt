/*
 * Loads the combined library. Epub, audiobook and downloaded-edition IDs come from three Singles
 * that are zipped and passed to LocalItemStore, and its result is mapped to BookLibraryEntry
 * objects sharing one delegate. Audiobook loading starts as soon as load() is called, while epub
 * and edition loading start on subscription. The editions subscription is kept in the shared
 * disposeBag.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.audiobooks.AudiobookLibrary
import fi.selbenix.booklibraryui.books.Library
import fi.selbenix.common.Guid
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.util.UUID

public class BookLibraryLoader(
    private val epubLibrary: Library,
    private val audiobookLibrary: AudiobookLibrary,
    private val editionsBooksContext: EditionsBooksContext?,
    private val localItemStore: LocalItemStore,
    private val entryDelegate: BookLibraryEntry.Delegate,
) {
    private val disposeBag = CompositeDisposable()

    public fun load(): Single<List<BookLibraryEntry>> {
        val epubLibrary = loadEpubs()
        val audiobookLibrary = loadAudiobooks()
        val editions = loadEditions()

        return Single
            .zip(epubLibrary, audiobookLibrary, editions) { epubs, audiobooks, editions ->
                localItemStore.load(epubs, audiobooks, editions)
            }
            .flatMap { it }
            .map { items ->
                items.map { item ->
                    BookLibraryEntry(
                        delegate = entryDelegate,
                        guid = item.guid,
                        editionsId = item.editionsId,
                        secondaryGuid = item.secondaryGuid,
                        kind = item.kind,
                    )
                }
            }
    }

    private fun loadEpubs(): Single<Collection<Guid>> =
        Single.create { emitter ->
            epubLibrary.addListener {
                emitter.onSuccess(epubLibrary.books.map { it.guid })
            }
            epubLibrary.startLoadingBooksFromDisk()
        }

    private fun loadAudiobooks(): Single<Collection<Guid>> {
        audiobookLibrary.startLoadingAudiobooksFromDisk()
        return audiobookLibrary.audiobookLoadingCompleted.map { audiobookLibrary.getAudiobooks().keys }
    }

    private fun loadEditions(): Single<Collection<UUID>> =
        Single.create { emitter ->
            editionsBooksContext
                ?.initToken
                ?.initCompleted
                ?.subscribeBy(
                    onNext = { completion ->
                        if (completion == EditionsInitToken.InitCompletion.COMPLETED) {
                            // Edition IDs are read inside the updateFeed callback, after the feed
                            // update reports back.
                            editionsBooksContext.editions.updateFeed {
                                emitter.onSuccess(
                                    editionsBooksContext.editions.downloadedEditionsProvider.downloadedEditions().map { it.id }
                                )
                            }
                        } else {
                            // Any completion state other than COMPLETED yields no editions rather
                            // than an error.
                            emitter.onSuccess(emptyList())
                        }
                    }
                )?.also { disposable ->
                    disposeBag.add(disposable)
                    // Cancelling the Single removes the subscription from disposeBag, and
                    // CompositeDisposable.remove also disposes it.
                    emitter.setCancellable { disposeBag.remove(disposable) }
                }
                ?: emitter.onSuccess(emptyList())
        }
}
