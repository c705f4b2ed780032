/*
 * Feeds book metadata into RecyclerView rows and keeps each row's reading or listening progress
 * current. setBooks compares the old and new lists to register or unregister one shared position
 * listener per book guid. It then requests positions for all guids and keeps them in epubPositions
 * and audiobookPositions, which onBindViewHolder passes to BookListItemHelper along with the
 * metadata. Position tracking runs only when the progress overlay resource is enabled and a
 * DeleteDelegate is given; otherwise bookPositions is null and both maps stay null. onDestroy
 * unregisters the listener for the current books and calls onDestroy on the width calculator.
 */
package fi.selbenix.booklibraryui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.BindingOverrideAdapterFactoryImpl
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookListItemHelper
import fi.selbenix.booklibraryui.BookListItemWidthCalculator
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.controllers.PositionUpdate
import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.library.allGuids
import fi.selbenix.booklibraryui.library.audioGuid
import fi.selbenix.booklibraryui.library.textGuid
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid

class BookListAdapter(
    private val layoutInflater: LayoutInflater,
    private val itemWidthCalculator: BookListItemWidthCalculator,
    private val listType: BookCoverOverlayProvider.Type,
    private val deleteDelegate: DeleteDelegate? = null,
    private val shouldCalculateMaxHeightForUnifiedCoverContainerHeight: Boolean = false,
    private val iconAndTextColor: Int? = null,
    private val selectionListener: (metadata: Metadata) -> Unit
) : RecyclerView.Adapter<BookLibraryListViewHolder>() {

    enum class ListType {
        VERTICAL,
        HORIZONTAL
    }

    private val progressOverlayEnabled =
        layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_progress_overlay_enabled)

    // Book Lists
    private var books: List<Metadata>? = null

    // Book Positions
    private val coverInfoProvider = Provider.coverInfoProvider
    /**
     * Keyed by guid. The positions callback fills these maps and bookPositionListener updates
     * them. They are null until the first callback, so rows bound before then get null positions.
     */
    private var epubPositions: MutableMap<Guid, PositionMarker?>? = null
    private var audiobookPositions: MutableMap<Guid, Position?>? = null
    private val bookPositions = if (progressOverlayEnabled && deleteDelegate != null)
        Provider.bookPositions
    else
        null

    /**
     * Assigned in init, because it needs the combined overlay flag computed there.
     */
    private val bookListItemHelper: BookListItemHelper

    private fun getBindingOverrideAdapterFactory() : BindingOverrideAdapterFactoryImpl? {
        return Provider.bindingOverrideAdapterFactory.get()
    }

    /**
     * Runs for one guid at a time. It updates or removes that guid's entry in each map (doing
     * nothing if a map is still null), then redraws the first row whose guids contain it.
     */
    private val bookPositionListener = PositionUpdate(false) { guid, marker, position ->
        if (marker != null) epubPositions?.put(guid, marker) else epubPositions?.remove(guid)
        if (position != null) audiobookPositions?.put(guid, position) else audiobookPositions?.remove(guid)

        books?.let { books ->
            var foundIndex = -1
            for ((index, book) in books.withIndex()) {
                if (book.guids().contains(guid)) {
                    foundIndex = index
                    break
                }
            }

            // A foundIndex of -1 means the guid belongs to no listed book, so no row is redrawn.
            if (foundIndex >= 0) notifyItemChanged(foundIndex)
        }
    }

    /**
     * Handed to BookListItemHelper for long-press and selection handling. Its presence also
     * enables position tracking.
     */
    interface DeleteDelegate {
        fun onDidLongPressItem(guid: Guid)

        fun isInDeleteMode(): Boolean
        fun onDidSelectItem(guid: Guid)

        fun isItemSelected(guid: Guid): Boolean
    }

    init {
        // Stable ids come from getItemId, which uses the hash of the book's guid.
        setHasStableIds(true)

        // Any change in item width redraws every row. This replaces any listener already set on
        // the calculator.
        itemWidthCalculator.listener = object : BookListItemWidthCalculator.Listener {
            override fun onItemSizeChanged() {
                notifyDataSetChanged()
            }
        }

        val progressOverlayEnabled = progressOverlayEnabled && deleteDelegate != null
        bookListItemHelper = BookListItemHelper(
            layoutInflater.context,
            itemWidthCalculator,
            listType,
            deleteDelegate,
            progressOverlayEnabled,
            selectionListener
        )
    }

    fun setBooks(books: List<Metadata>?) {
        // Must run before this.books is replaced, because it compares the previous list with the
        // incoming one.
        updateBookPositions(this.books, books)
        this.books = books
        setUnifiedMaxItemHeightIfNeeded(books)
        notifyDataSetChanged()
    }

    fun onDestroy() {
        itemWidthCalculator.onDestroy()
        // The same listener object was registered for every guid, so it is unregistered for each
        // guid of the current books.
        bookPositions?.get { bookPositionsInternal ->
            books?.flatMap { book -> book.guids() }?.forEach { guid ->
                bookPositionsInternal.unregister(guid, bookPositionListener)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BookLibraryListViewHolder {
        // If the override factory or its binding is null, view creation fails with
        // IllegalStateException.
        getBindingOverrideAdapterFactory()?.bookListItemBinding(
            layoutInflater,
            parent
        )?.let { binding ->
            return BookLibraryListViewHolder(binding)
        }

        error("Binding is not available")
    }

    override fun onBindViewHolder(holder: BookLibraryListViewHolder, position: Int) {
        // Text and audio progress are looked up under the book's separate text and audio guids.
        books?.get(position)?.let { metadata ->
            bookListItemHelper.updateView(
                holder.binding,
                metadata,
                epubPositions?.get(metadata.textGuid),
                audiobookPositions?.get(metadata.audioGuid),
                iconAndTextColor
            )
        }
    }

    override fun getItemCount(): Int {
        return books?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        // Returns -1 when no book list is set.
        return books?.get(position)?.guid?.hashCode()?.toLong() ?: -1
    }

    private fun updateBookPositions(
        currentBooks: List<Metadata>?,
        incomingBooks: List<Metadata>?
    ) {
        bookPositions?.get { bookPositionsInternal ->
            currentBooks?.let {
                // minus drops books equal to ones in the other list, so books in both lists keep
                // their registration. Example: old [A, B] and new [B, C] unregister A's guids and
                // register C's.
                it.minus(incomingBooks ?: listOf()).flatMap { book -> book.guids() }.forEach { guid ->
                    bookPositionsInternal.unregister(guid, bookPositionListener)
                }
            }

            incomingBooks?.let {
                it.minus(currentBooks ?: listOf()).flatMap { book -> book.guids() }.forEach { guid ->
                    bookPositionsInternal.register(guid, bookPositionListener)
                }
            }

            incomingBooks?.let {
                val allGuids = allGuids(it)
                // Positions are requested for every incoming guid, not just new ones. The returned
                // maps are cast to mutable so bookPositionListener can change them, and copied
                // only when the cast fails.
                bookPositionsInternal.positions(allGuids) { epubPositions, audiobookPositions ->
                    this.epubPositions =
                        epubPositions as? MutableMap<Guid, PositionMarker?>
                            ?: epubPositions.toMutableMap()
                    this.audiobookPositions =
                        audiobookPositions as? MutableMap<Guid, Position?>
                            ?: audiobookPositions.toMutableMap()
                    // Redraws everything once positions arrive, since any row's progress may have
                    // changed.
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * When enabled, gives every item the height of the tallest cover ratio at the current item
     * width. Example: covers of 200 wide by 300 high (1.5) and 200 by 200 (1.0) at a width of 100
     * give 150.
     */
    private fun setUnifiedMaxItemHeightIfNeeded(books:  List<Metadata>?) {
        books?.let {
            if(shouldCalculateMaxHeightForUnifiedCoverContainerHeight) {
                var maxCoverInfoProportion = -1f

                books.forEach {
                    val coverInfo = coverInfoProvider.get()?.coverInfoForMetadata(it) ?: CoverInfo.empty
                    val proportion: Float = (coverInfo.height / coverInfo.width.toFloat())

                    if (proportion > maxCoverInfoProportion) {
                        maxCoverInfoProportion = proportion
                    }
                }
                // Stays -1 for an empty list, so the unified height is left as it was. It is never
                // reset here.
                if (maxCoverInfoProportion > 0f) {
                    val maxHeight = (maxCoverInfoProportion * itemWidthCalculator.itemWidth).toInt()

                    bookListItemHelper.unifiedMaxItemHeight = maxHeight
                }
            }
        }
    }
}
