/*
 * Keeps the current grouping of book-list categories for the library UI and rebuilds it when app
 * content updates or the library appconfig changes. Each content update fetches the composition
 * provider. When the flag is on, it also fetches the categories composition; otherwise an empty
 * Optional flows through. The latest composition and appconfig extra categories are combined and
 * passed to update. Update publishes a BooksInCategories through the behavior subject and stores
 * the composition for categoriesForBook.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.feed.CompositionModel
import fi.selbenix.booklibraryui.feed.CompositionProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

class BookLibraryCategories(
    isCategoriesCompositionEnabled: Boolean,
    private val compositionProvider: ProviderSingleWrapper<CompositionProvider>,
    appContentUpdated: Observable<Unit>
) {
    private val booksInCategoriesSubject: BehaviorSubject<BooksInCategories>
    val booksInCategories: CurrentValueObservable<BooksInCategories>

    private var categoryCompositionModel: CompositionModel? = null

    init {
        val appconfig = Provider.bookLibraryAppconfig.observable
        // distinctUntilChanged drops an emission equal to the previous one by Optional's equals,
        // so an unchanged composition triggers no rebuild.
        val category = appContentUpdated.flatMap { compositionProvider.single.toObservable() }
            .flatMap { provider ->
                if (isCategoriesCompositionEnabled) provider.categoriesComposition().map { Optional(it) }.toObservable()
                else Single.just<Optional<CompositionModel>>(Optional(null)).toObservable()
            }
            .distinctUntilChanged()

        // combineLatest waits until both streams have emitted once, then fires again on each later
        // emission of either; a null appconfig value gives an empty extra-category list.
        Observable.combineLatest(appconfig, category) { appconfig, category ->
            val extraCategories = appconfig.value?.extraCategories.orEmpty()
            Pair(category, extraCategories)
        }.subscribeBy { (category, extraCategories) ->
            update(category.value, extraCategories)
        }.ignoreDisposable()

        booksInCategoriesSubject = BehaviorSubject.create()
        booksInCategories = CurrentValueObservable(booksInCategoriesSubject)
    }

    /**
     * A null composition publishes an empty grouping but leaves categoryCompositionModel at its
     * previous value, so categoriesForBook can still answer from an earlier composition.
     */
    private fun update(categoriesComposition: CompositionModel?, extraCategories: List<BookLibraryAppconfig.Category>) {
        if (categoriesComposition != null) {
            val booksInCategoriesFromComposition = booksInCategoriesFromComposition(categoriesComposition, extraCategories)
            categoryCompositionModel = categoriesComposition
            booksInCategoriesSubject.onNext(booksInCategoriesFromComposition)
        } else {
            booksInCategoriesSubject.onNext(BooksInCategories.empty())
        }
    }

    /**
     * Returns null until a composition has arrived. Otherwise it returns the display names, in
     * member order, of every referenced list containing any given guid, repeating a name if two
     * members reference the same list.
     */
    fun categoriesForBook(guids: Collection<Guid>): List<String>? {
        val model = categoryCompositionModel ?: return null
        val categories = mutableListOf<String>()
        for (member in model.composition.members) {
            val bookListName = member.bookListName ?: continue
            val bookList = model.bookLists.firstOrNull { it.name == bookListName } ?: continue
            if (guids.any { bookList.books.contains(it) }) {
                val displayName = bookList.displayName ?: bookList.name
                categories.add(displayName)
            }
        }
        return categories
    }

    private fun booksInCategoriesFromComposition(composition: CompositionModel, extraCategories: List<BookLibraryAppconfig.Category>): BooksInCategories {
        val result = mutableMapOf<String, MutableMap<String, CategoryDescription>>()

        // One non-blank group title anywhere marks the composition as sectioned, which drops
        // untitled members and skips extra categories.
        val compositionWithSubsections = composition.composition.members.any { !it.groupTitle.isNullOrBlank() }

        composition.composition.members.forEach {
            val bookListName = it.bookListName ?: return@forEach
            val bookList = composition.bookLists.firstOrNull { group -> group.name == bookListName } ?: return@forEach
            val displayName = bookList.displayName ?: bookList.name
            // Composition categories get an underscore-prefixed id, e.g. list fiction becomes
            // _fiction, while extra categories keep their name as the id.
            val categoryDescription = CategoryDescription(displayName, bookList.name, "_" + bookList.name)

            if (compositionWithSubsections && it.groupTitle.isNullOrBlank()) {
                return@forEach
            }

            // In an unsectioned composition, null-titled members share the empty-string key; a
            // repeated display name within one group overwrites the earlier entry.
            val categories = result.getOrPut(it.groupTitle ?: "") { mutableMapOf() }
            categories[displayName] = categoryDescription
        }

        if (! compositionWithSubsections) {
            // extra categories are added only when the composition has no subsections
            val categories = result.getOrPut(result.keys.firstOrNull() ?: "") { mutableMapOf() }
            extraCategories.forEach {
                categories[it.displayName] = CategoryDescription(it.displayName, it.name, it.name)
            }
        }
        // toSortedMap orders groups by title, so the empty-string key comes first, while each
        // inner map keeps insertion order.
        return BooksInCategories(result.toSortedMap())
    }
}
