/*
 * Sizes and fills one book list item: it fits the cover to the list's orientation and the cover's
 * aspect ratio, loads the cover image, sets the title and author, chooses which read and listen
 * buttons show, and wires click, selection, progress and rating overlays. Item width comes from
 * the shared BookListItemWidthCalculator at each bind, so a width change there reaches items on
 * their next updateView. Resource flags and providers are read once at construction, while the
 * providers' values are fetched again on each bind. The caller sets unifiedMaxItemHeight before
 * binding when horizontal items should share one cover container height.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorInt

import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.binding.adapters.BookListItemBindingOverrideAdapter
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.feed.PodcastEpisode
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.library.existingLibraryEntries
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.library.isAnyCompleted
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.ratings.RatingViewHelper
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.common.Optional
import fi.selbenix.common.extensions.setTintColorFromInt
import fi.selbenix.common.promise.ProviderSingleWrapper

/**
 * A null deleteDelegate turns off the selection overlay and the long-press listener, and plain
 * clicks then go to selectionListener. listType is only passed on to the cover overlay handler.
 */
class BookListItemHelper(
    context: Context,
    private val itemWidthCalculator: BookListItemWidthCalculator,
    private val listType: BookCoverOverlayProvider.Type,
    private val deleteDelegate: BookListAdapter.DeleteDelegate? = null,
    private val progressOverlayEnabled: Boolean = false,
    private val selectionListener: (Metadata) -> Unit,
) {
    private val coverImageHeightBig = context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_height_big)
    private val coverImageHeightSmall = context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_height_small)
    private val fillCoverImages = context.resources.getBoolean(R.bool.booklibraryui_fill_book_list_cover_images)
    /**
     * Unified container height applies only to horizontal lists, and only when the resource flag
     * is on.
     */
    private val useUnifiedCoverContainerHeight = itemWidthCalculator.listType == BookListAdapter.ListType.HORIZONTAL && context.resources.getBoolean(R.bool.booklibraryui_use_horizontal_book_list_unified_cover_container_height)
    private val showBookIcons = context.resources.getBoolean(R.bool.booklibraryui_show_book_icons)

    /**
     * Any list type other than VERTICAL uses the small height as the container fallback.
     */
    private val defaultMaxCoverImageHeight = if (itemWidthCalculator.listType != BookListAdapter.ListType.VERTICAL) coverImageHeightSmall else coverImageHeightBig
    /**
     * When non-null, tall covers in non-vertical lists take the full item width with an
     * aspect-ratio height, and the unified container uses this value instead of
     * defaultMaxCoverImageHeight.
     */
    var unifiedMaxItemHeight: Int? = null

    /**
     * These wrappers are stored once here, and their current values are read with get() inside
     * updateView.
     */
    private val ratingsProvider: ProviderSingleWrapper<Optional<RatingsProvider>> = Provider.ratingsProvider
    private val readBooksListStore = Provider.readBooksListStore
    private val coverInfoProvider = Provider.coverInfoProvider
    private val bookLibrary = Provider.bookLibrary
    /**
     * The overlay object exists only when progress display was enabled at construction, so the
     * later run block is skipped otherwise.
     */
    private val bookProgressOverlay: BookProgressOverlay? = if (progressOverlayEnabled) BookProgressOverlay() else null

    /**
     * Read on every access, so a loader that becomes available later is used. While it is null,
     * cover loading is skipped.
     */
    private val coverImageLoading: CoverImageLoading?
        get() = Provider.coverImageLoading.get()

    /**
     * Rebinds one item. The two positions are only forwarded to the progress overlay, and a null
     * iconAndTextColor leaves the button tints and text colors as they already are.
     */
    fun updateView(
        binding: BookListItemBindingOverrideAdapter,
        metadata: Metadata,
        epubPosition: PositionMarker? = null,
        audiobookPosition: Position? = null,
        @ColorInt iconAndTextColor: Int? = null,
    ) {
        // If there is no cover info provider or no info for this metadata, CoverInfo.empty drives
        // the sizing below.
        val coverInfo = coverInfoProvider.get()?.coverInfoForMetadata(metadata) ?: CoverInfo.empty
        var imageSize: Int
        var scaledImageHeight: Int
        val layoutParams = binding.bookListItemCover.layoutParams
        val requiredImageSize = itemWidthCalculator.itemWidth
        // The root takes the calculator's current width, which in vertical lists follows the
        // measured two-column layout.
        binding.root.layoutParams.width = requiredImageSize

        if (itemWidthCalculator.listType == BookListAdapter.ListType.VERTICAL) {
            imageSize = requiredImageSize
            // Tall cover in a vertical list: with an item width of 300 and a 200x300 cover, the
            // non-fill height is 300 / 200 * 300 = 450.
            if (coverInfo.height > coverInfo.width) {
                // The width as given by the parent is the size we should fill edge to edge
                scaledImageHeight = if (fillCoverImages) {
                    coverImageHeightBig // Cover images stretch to edges, still constrained by height
                } else {
                    (imageSize.toFloat() / coverInfo.width * coverInfo.height).toInt() // Calculate height to retain image aspect ratio
                }
                layoutParams.height = scaledImageHeight
            } else {
                setWideCoverParams(requiredImageSize, coverInfo, layoutParams)
            }
            // Read back from the layout params because the wide-cover branch sets the height only
            // there, and both values feed the image loader.
            scaledImageHeight = layoutParams.height
        } else {
            if (coverInfo.height > coverInfo.width) {
                // With a unified height, a tall cover spans the full item width: width 300 and a
                // 200x300 cover give a height of 450.
                if (unifiedMaxItemHeight != null) {
                    imageSize = requiredImageSize
                    layoutParams.width = imageSize
                    layoutParams.height = (requiredImageSize.toFloat() / coverInfo.width * coverInfo.height).toInt()
                } else {
                    // Without fill, the width follows the fixed small height: a small height of
                    // 240 and a 200x300 cover give 240 / 300 * 200 = 160.
                    imageSize = if (fillCoverImages) {
                        requiredImageSize // Image stretches to item width
                    } else {
                        (coverImageHeightSmall.toFloat() / coverInfo.height * coverInfo.width).toInt() // Image size retains aspect ratio to fill as little space as possible
                    }
                    layoutParams.width = imageSize
                    layoutParams.height = coverImageHeightSmall
                }
            } else {
                setWideCoverParams(requiredImageSize, coverInfo, layoutParams)
            }
            // Both sizes are read back so the loader gets what each branch actually set.
            imageSize = layoutParams.width
            scaledImageHeight = layoutParams.height
        }

        coverImageLoading?.loadCover(
            imageUrl = coverInfo.url,
            view = binding.bookListItemCover,
            width = imageSize,
            height = scaledImageHeight,
            fallbackDrawable = coverInfo.fallbackDrawable,
        )
        binding.bookListItemTitle.text = metadata.title

        // for podcast we show podcast series title instead of author
        val authorOrSeries = if (metadata is PodcastEpisode) metadata.seriesTitle else metadata.authorOrArtist
        binding.bookListItemAuthor.text = authorOrSeries

        // Library entries keyed by Guid decide whether each button shows its on-disk variant.
        val existingBookLibraryEntries = bookLibrary.get().existingLibraryEntries(metadata)
        setBookListItemButtonStates(metadata, existingBookLibraryEntries, binding.root, showBookIcons)

        // The selection overlay shows only when a delete delegate reports this guid as selected.
        binding.booklibraryuiBookListItemCoverSelectedOverlay.visibility = if (deleteDelegate?.isItemSelected(metadata.guid) == true) View.VISIBLE else View.GONE

        // In delete mode a tap is reported to the delegate as a selection, and otherwise the
        // metadata goes to selectionListener.
        binding.root.setOnClickListener { view ->
            if (deleteDelegate?.isInDeleteMode() == true) {
                deleteDelegate.onDidSelectItem(metadata.guid)
            } else {
                selectionListener(metadata)
            }
        }

        deleteDelegate?.run {
            // Returning true consumes the long press, so no click follows it.
            binding.root.setOnLongClickListener { view ->
                deleteDelegate.onDidLongPressItem(metadata.guid)
                return@setOnLongClickListener true
            }
        }

        if (useUnifiedCoverContainerHeight) {
            val coverPositioningContainer = binding.booklibraryuiBookListItemCoverPositioningContainer.layoutParams
            // The container uses the unified height when one is set, else the default for this
            // list type.
            coverPositioningContainer.height = unifiedMaxItemHeight ?: defaultMaxCoverImageHeight
        }

        if (iconAndTextColor != null) {
            binding.bookListReadButton.setTintColorFromInt(iconAndTextColor)
            binding.bookListReadDiskButton.setTintColorFromInt(iconAndTextColor)
            binding.bookListListenButton.setTintColorFromInt(iconAndTextColor)
            binding.bookListListenDiskButton.setTintColorFromInt(iconAndTextColor)
            binding.bookListItemTitle.setTextColor(iconAndTextColor)
            binding.bookListItemAuthor.setTextColor(iconAndTextColor)
        }

        // The cover overlay is updated on every bind, independent of the progress overlay.
        BookCoverOverlayHandler.updateCoverOverlay(metadata, binding.booklibraryBookCoverOverlay.root, listType)

        bookProgressOverlay?.run {
            // The item counts as completed if the read-books store reports any of its guids as
            // completed.
            val isCompleted = readBooksListStore.get()?.value.isAnyCompleted(metadata.guids())
            // Music items never show a progress overlay, whatever their positions.
            val alwaysHide = metadata.isMusic
            update(
                binding.booklibraryuiProgressOverlay.root,
                binding.booklibraryuiProgressOverlay.booklibraryuiProgressOverlayText,
                epubPosition,
                audiobookPosition,
                isCompleted,
                alwaysHide
            )
        }

        RatingViewHelper.setImagesAndResourcesIfNeeded(
            ratingsProvider = ratingsProvider,
            metadata = metadata,
            type = RatingViewHelper.Type.LIST_ITEM,
            container = binding.booklibraryuiBookListItemRatingContainer,
            label = binding.booklibraryuiBookListItemRatingLabel,
            icon = binding.booklibraryuiBookListItemRatingIcon,
        )
    }

    /**
     * Wide covers fill the item width: a width of 300 and a 400x200 cover give a ratio of 0.75 and
     * a height of 150.
     */
    private fun setWideCoverParams(imageSize: Int, coverInfo: CoverInfo, layoutParams: ViewGroup.LayoutParams) {
        // Wide cover should fill edge to edge and get height by aspect ratio
        layoutParams.width = imageSize
        val ratio = imageSize.toFloat() / coverInfo.width
        layoutParams.height = (coverInfo.height * ratio).toInt()
    }
}
