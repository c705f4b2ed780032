/*
 * Fills a container with one horizontal book list per related group for a detail screen, and
 * reports taps through bookSelected. populateRelatedContent picks disk or network, asks the shared
 * relatedItemsProcessor from Provider for a RelatedViewModel, and populateViews inflates a titled
 * RecyclerView row per item. The last view model and the live adapters are kept so repeated disk
 * requests can be skipped and colour changes can re-bind every list. onDestroyView must be called
 * when the view goes away, since it drops both and disposes all subscriptions.
 */
package fi.selbenix.booklibraryui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailRelatedListBinding
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.Related
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class RelatedItemsHelper {
    /**
     * Every adapter's selectionListener pushes into this one subject. A single subscriber to
     * bookSelected sees taps from all rows; taps made before anyone subscribes are lost.
     */
    private val bookSelectedPublisher: PublishSubject<Metadata> = PublishSubject.create()
    private val disposeBag = CompositeDisposable()
    private val relatedItemsProcessor = Provider.relatedItemsProcessor
    /**
     * The model currently drawn. It lets disk requests be skipped and lets an identical network
     * result avoid a redraw.
     */
    private var lastViewModel: RelatedViewModel? = null
    /**
     * Only adapters of the rows currently in the container, rebuilt by each populateViews so
     * colour updates reach exactly those.
     */
    private val bookListAdapters = ArrayList<BookListAdapter>()
    private var colorUpdates: Disposable? = null

    val bookSelected: Observable<Metadata> = bookSelectedPublisher

    /**
     * On a colour change every live adapter is re-bound. onDestroyView clears disposeBag, which
     * also ends this subscription; populateViews subscribes again for the next view's adapters.
     */
    init {
        subscribeToColorUpdates()
    }

    private fun subscribeToColorUpdates() {
        // After disposeBag.clear() the old subscription reports isDisposed true, so this
        // subscribes again. While it is still live, the call does nothing, which avoids duplicate
        // re-binds.
        if (colorUpdates?.isDisposed == false) return
        colorUpdates = ColorProvider.colorsUpdated
            .subscribeBy(
                onNext = {
                    for (adapter in bookListAdapters) {
                        adapter.notifyDataSetChanged()
                    }
                }
            )
            .also { it.disposeIn(disposeBag) }
    }

    /**
     * Clearing lastViewModel means the next call reprocesses even from disk, since there is no
     * drawn model to reuse.
     */
    fun onDestroyView() {
        lastViewModel = null
        bookListAdapters.clear()
        disposeBag.clear()
    }

    fun populateRelatedContent(
        container: ViewGroup,
        spinner: View,
        bookGuids: Collection<Guid>,
        related: Collection<Related>,
        updateRecommendations: Boolean,
    ) {
        // With no related groups, the spinner is hidden and old rows are removed, so a previous
        // book's recommendations never remain on screen.
        if (related.isEmpty()) {
            Log.debug { "No related content." }
            spinner.visibility = View.GONE
            container.removeAllViews()
            return
        }
        // Example: updateRecommendations false with a model already shown returns at the next
        // check. true always reaches the processor, even when rows are already drawn.
        val source = if (updateRecommendations) {
            RecommendationsSource.NETWORK
        } else {
            RecommendationsSource.DISK
        }
        if (isShowingRelatedItems(source)) {
            Log.debug { "Already has a valid view model." }
            return
        }
        // The spinner shows only when nothing is drawn yet. A network refresh over existing rows
        // updates them without a spinner.
        spinner.visibility = if (lastViewModel == null) View.VISIBLE else View.GONE
        // An empty Optional becomes an UnsupportedOperationException, which onError deliberately
        // does not log.
        relatedItemsProcessor.single.flatMap { optional ->
            optional.value?.process(
                bookGuids,
                related,
                source
            )
                ?: Single.error(
                    UnsupportedOperationException("Related items processor not set")
                )
        }
            .doFinally {
                // Runs on success, error or disposal, so the spinner cannot stay visible after
                // onDestroyView clears the subscription.
                spinner.visibility = View.GONE
            }
            .subscribeBy(
                onSuccess = {
                    if (it != lastViewModel) {
                        lastViewModel = it
                        populateViews(container, it)
                    }
                },
                onError = {
                    if (it !is UnsupportedOperationException) {
                        Log.error(it)
                    }
                }
            )
            .disposeIn(disposeBag)
    }

    private fun populateViews(container: ViewGroup, viewModel: RelatedViewModel) {
        container.removeAllViews()
        bookListAdapters.clear()
        subscribeToColorUpdates()

        // Reached after the rows and adapters are cleared. Returning here leaves the container
        // empty while lastViewModel is already set.
        val context = container.context ?: return
        val resources = context.resources ?: return
        val inflater = LayoutInflater.from(context)

        for (item in viewModel.items) {
            val relatedItemView =
                BooklibraryuiDetailRelatedListBinding.inflate(inflater, null, false)
            relatedItemView.booklibraryuiDetailRelatedItemTitle.text = item.displayName

            val adapter =
                BookListAdapter(
                    layoutInflater = inflater,
                    itemWidthCalculator = BookListItemWidthCalculator(
                        container,
                        BookListAdapter.ListType.HORIZONTAL
                    ),
                    listType = BookCoverOverlayProvider.Type.FEATURED_BOOK_LIST_ITEM,
                    shouldCalculateMaxHeightForUnifiedCoverContainerHeight = resources.getBoolean(R.bool.booklibraryui_use_horizontal_book_list_unified_cover_container_height),
                    selectionListener = {
                        bookSelectedPublisher.onNext(it)
                    }
                )
            // Books are set before the adapter is attached, so the first layout pass already has
            // items to measure.
            adapter.setBooks(item.books)
            val bookList = relatedItemView.booklibraryuiDetailRelatedItemBookList
            bookList.adapter = adapter
            bookList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            container.addView(relatedItemView.root)
            bookListAdapters += (adapter)
        }
        // Only ever made visible here, never hidden. With zero items the container keeps whatever
        // visibility it had before.
        if (container.childCount > 0) {
            container.visibility = View.VISIBLE
        }
    }

    /**
     * Only disk requests can reuse what is shown. Network requests always count as not showing, so
     * fresh data is fetched.
     */
    private fun isShowingRelatedItems(recommendationsSource: RecommendationsSource) =
        recommendationsSource == RecommendationsSource.DISK && lastViewModel != null
}
