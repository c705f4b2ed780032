/*
 * Renders a composition view model's items as RecyclerView rows: a logo header, featured books,
 * feature images, podcasts, book lists, titles, external links, link rows and inline books. The
 * item type's ordinal is the view type, and onCreateViewHolder maps it back to one of four holder
 * kinds. Binding runs in a fixed order: shared text, color and title setup for rows built on the
 * composition list item layout, then per-type content, then a bottom padding that depends on what
 * became visible. Colors come either from an optional configuration that alternates by row or from
 * each item's own colors. Taps reach the host through Listener, and shared services are read from
 * Provider.
 */
package fi.selbenix.booklibraryui.adapters

import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.BindingOverrideAdapterFactoryImpl
import fi.selbenix.booklibraryui.BookCoverOverlayHandler
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookListItemHelper
import fi.selbenix.booklibraryui.BookListItemWidthCalculator
import fi.selbenix.booklibraryui.FeaturedHeaderViewUpdater
import fi.selbenix.booklibraryui.LinkListItemHelper
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.DrawableProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCompositionListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFeaturedLogoHeaderBinding
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.existingLibraryEntries
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.ratings.RatingViewHelper
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.booklibraryui.setBookListItemButtonStates
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModel
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModel.Item.Type
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.extensions.setTintColorFromInt
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.ui.ScaledImageUrlProvider

/**
 * A non-null viewConfiguration replaces every per-item color with row-alternating colors and also
 * turns off the feature gradient. featuredHeaderViewUpdater is used only for HEADER rows.
 */
internal class CompositionListAdapter(
    private val layoutInflater: LayoutInflater,
    private val listener: Listener,
    private val bookListItemWidthCalculator: BookListItemWidthCalculator,
    private val viewConfiguration: CompositionViewConfiguration? = null,
    private val featuredHeaderViewUpdater: FeaturedHeaderViewUpdater? = null,
) : RecyclerView.Adapter<CompositionListViewHolder>() {

    /**
     * Host callbacks for taps. Book taps come from featured books, nested horizontal book lists
     * and inline books. Link rows report through onBookListSelected.
     */
    interface Listener {
        fun onBookSelected(metadata: Metadata)
        /**
         * books holds the guids of the podcast item's bookList entries and is null when the item
         * has no bookList. podcastId is passed through from the item unchanged.
         */
        fun onPodcastSelected(title: String, books: List<Guid>?, podcastId: Guid?)
        fun onBookListSelected(bookListName: String, title: String)
    }

    /**
     * The main colors apply to rows at even adapter positions and the alternate colors to odd
     * ones. With shouldShowItemTitleAndBookListTitle false, an item that has both titles shows
     * only its own title.
     */
    data class CompositionViewConfiguration(
        @ColorInt val mainTextColor: Int,
        @ColorInt val mainBackgroundColor: Int,
        @ColorInt val alternateTextColor: Int,
        @ColorInt val alternateBackgroundColor: Int,
        val shouldShowItemTitleAndBookListTitle: Boolean
    )

    /**
     * Resource flags and sizes are read once, when the adapter is built, so a resource change
     * needs a new adapter.
     */
    private val showListSeparator = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_show_list_separator_in_composition)
    private val isFeatureImageRound = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_composition_list_item_round_feature_image)
    private val showGradientForFeatureItem = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_composition_list_feature_item_gradient)
    private val useTextColorForBookItemIcons = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_composition_book_item_icons_should_use_text_color)
    /**
     * This is the width of the small book list item. It is the target width for featured covers
     * and for feature, podcast and external link images, and the round feature image's diameter.
     */
    private val coverImageWidth: Int = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_width_small)
    private val coverImageHeight: Int = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_height_small)
    private val showBookIcons: Boolean = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_show_book_icons)

    private val colorProvider: ColorProvider = Provider.colorProvider
    /**
     * Passed to RatingViewHelper to fill the rating views of featured books.
     */
    private val ratingsProvider: ProviderSingleWrapper<Optional<RatingsProvider>> = Provider.ratingsProvider

    /**
     * Queried for the library entries of a featured book, which set the states of its buttons.
     */
    private val bookLibrary: ProviderSingleWrapper<BookLibrary> = Provider.bookLibrary

    private val bookLibraryController: ProviderSingleWrapper<BookLibraryController> = Provider.bookLibraryController

    /**
     * Evaluated on every access. The controller's UI configuration takes priority and the resource
     * flag is the fallback. If neither yields a value, the result is true.
     */
    private val blurredCoverEnabled: Boolean
        get() {
            val overriddenValue = bookLibraryController.get()?.uiConfiguration?.showBlurredDetailBackground
                ?: layoutInflater.context?.resources?.getBoolean(R.bool.booklibraryui_blurred_background_cover_enabled)
            return overriddenValue ?: true
        }

    /**
     * Read from Provider on each access. A null value stops onBindViewHolder before any view is
     * touched.
     */
    private val coverInfoProvider: CoverInfoProvider?
        get() = Provider.coverInfoProvider.get()

    /**
     * Read on each access. When it is null, image loads are skipped silently and the rest of the
     * row is still bound.
     */
    private val coverImageLoading: CoverImageLoading?
        get() = Provider.coverImageLoading.get()

    /**
     * Needed only when an INLINE_BOOK holder is created. When it is null, creation throws.
     */
    private val bindingOverrideAdapterFactory: BindingOverrideAdapterFactoryImpl?
        get() = Provider.bindingOverrideAdapterFactory.get()

    /**
     * Drives INLINE_BOOK rows. Its selections go straight to the listener, without the debug log
     * written by the private onBookSelected.
     */
    private val bookListItemHelper: BookListItemHelper = BookListItemHelper(layoutInflater.context, bookListItemWidthCalculator, BookCoverOverlayProvider.Type.CATEGORY_LIST_ITEM, null) {
        listener.onBookSelected(it)
    }

    /**
     * Fills LINK rows, with icons resolved through the category list icon provider.
     */
    private val linkListItemHelper: LinkListItemHelper = LinkListItemHelper(layoutInflater.context, Provider.categoryListIconProvider)

    /**
     * Assigning a model triggers a full refresh. The items list is read on every adapter call, so
     * changing it in place without reassigning the model leaves the displayed rows stale.
     */
    var viewModel: CompositionViewModel? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        // With no view model the list is empty.
        return viewModel?.items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal is the contract with onCreateViewHolder, which indexes Type.entries with it.
        // Reordering the Type enum changes the view type values but keeps the mapping consistent.
        val item = viewModel?.items?.get(position) ?: return -1

        return item.type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompositionListViewHolder {
        // Six of the types share the composition list item layout and its Item holder.
        // onBindViewHolder relies on this grouping when it casts holders.
        return when (Type.entries[viewType]) {
            Type.HEADER -> {
                val binding = BooklibraryuiFeaturedLogoHeaderBinding.inflate(layoutInflater, parent, false)
                CompositionListViewHolder.Header(binding)
            }
            Type.FEATURE_BOOK, Type.FEATURE, Type.PODCAST, Type.LIST, Type.TITLE, Type.EXTERNAL_LINK -> {
                val binding = BooklibraryuiCompositionListItemBinding.inflate(layoutInflater, parent, false)
                CompositionListViewHolder.Item(binding)
            }
            Type.LINK -> {
                val binding = BooklibraryuiCategoryListItemBinding.inflate(layoutInflater, parent, false)
                CompositionListViewHolder.Link(binding)
            }
            Type.INLINE_BOOK -> {
                // Throws IllegalStateException when the override factory is missing or returns no
                // binding.
                val binding = bindingOverrideAdapterFactory?.bookListItemBinding(layoutInflater, parent) ?: throw IllegalStateException("Binding is not available")
                CompositionListViewHolder.InlineBook(binding)
            }
        }
    }

    /**
     * The order matters. The base setup hides the feature gradient and sets colors before the
     * per-type branch may override them, and the padding step reads the visibility that the
     * earlier steps set.
     */
    override fun onBindViewHolder(holder: CompositionListViewHolder, position: Int) {
        val items = viewModel?.items ?: return
        // Null entries in the items list leave the holder as it was.
        val item = items[position] ?: return
        // When the cover info provider is unavailable the bind stops here, so a recycled holder
        // keeps whatever it showed before. Without a cover loader only the images are left
        // unloaded.
        val coverInfoProvider = coverInfoProvider ?: return
        val context = layoutInflater.context
        val resources = context.resources
        // The item's own color is ignored whenever a view configuration exists. A null color also
        // turns off the FEATURE gradient.
        val itemBackgroundColor = if (viewConfiguration != null) null else item.color(context)

        // The casts below are valid because onCreateViewHolder creates an Item holder for exactly
        // these six types.
        when (item.type) {
            Type.HEADER,
            Type.LINK,
            Type.INLINE_BOOK -> {
                // Intentionally left blank
            }
            Type.FEATURE_BOOK, Type.FEATURE, Type.PODCAST, Type.LIST, Type.TITLE, Type.EXTERNAL_LINK -> {
                setBaseItemViewConfigurations((holder as CompositionListViewHolder.Item).binding, item, itemBackgroundColor, position)
            }
        }

        // Each branch sets visibility for the views it uses, because holders are recycled across
        // types that share the Item layout.
        when (item.type) {
            Type.HEADER -> {
                holder as CompositionListViewHolder.Header
                featuredHeaderViewUpdater?.updateView(holder.binding.root)
            }
            // Shows the nested book view with a cover sized to coverImageWidth. The book's title
            // and author appear in the composition's own text views instead of the book view's
            // title container.
            Type.FEATURE_BOOK -> {
                holder as CompositionListViewHolder.Item
                val bookView = holder.binding.root.findViewById<View>(R.id.compositionListItemBook)

                holder.binding.compositionListItemDescriptionContainer.isVisible = true
                bookView.isVisible = true
                holder.binding.compositionListItemCoverWrapper.isVisible = false
                holder.binding.compositionListItemExtraInfo.isVisible = false
                // FEATURE_BOOK items must carry a book. A null book throws here.
                val book = item.book!!
                // Only the top container opens the book. The root listener is cleared below so
                // that a listener left by a recycled podcast or external link row cannot fire.
                holder.binding.compositionListItemTopContainer.setOnClickListener { onBookSelected(book) }
                bookView.layoutParams.width = coverImageWidth
                // The nested book view does not consume taps itself, so taps reach the container's
                // listener.
                bookView.isClickable = false
                val titleContainer = bookView.findViewById<View>(R.id.bookListTitleContainer)
                val coverImage = bookView.findViewById<ImageView>(R.id.bookListItemCover)
                titleContainer.isVisible = false
                val coverInfo = coverInfoProvider.coverInfoForMetadata(book)
                coverImage.layoutParams.width = coverImageWidth
                // The height keeps the cover's aspect ratio. For example, with coverImageWidth 300
                // and a 600x900 cover, the ratio is 0.5 and the height is 450.
                val ratio = coverImageWidth.toFloat() / coverInfo.width
                coverImage.layoutParams.height = (coverInfo.height * ratio).toInt()

                holder.binding.booklibraryuiCompositionListItemBookTitle.isVisible = true
                holder.binding.booklibraryuiCompositionListItemBookTitle.text = book.title
                holder.binding.booklibraryuiCompositionListItemBookAuthor.isVisible = true
                holder.binding.booklibraryuiCompositionListItemBookAuthor.text = book.authorOrArtist
                // The cover is requested at the size just computed and is skipped when no cover
                // loader is available.
                coverImageLoading?.loadCover(coverInfo.url, coverImage, coverImage.layoutParams.width, coverImage.layoutParams.height)

                // The blurred backdrop reuses the cover URL and size. The else branch resets the
                // backdrop views so that a recycled holder does not keep an old backdrop.
                if (blurredCoverEnabled) {
                    coverImageLoading?.loadBlurredCover(context, coverInfo.url, holder.binding.compositionBlurredCover, coverImage.layoutParams.width, coverImage.layoutParams.height)
                    holder.binding.compositionBlurredCover.isVisible = true
                    holder.binding.compositionCoverGradient.isVisible = true
                    holder.binding.compositionCoverGradient.background = DrawableProvider.detailCoverBackgroundGradient
                } else {
                    holder.binding.compositionBlurredCover.isVisible = false
                    holder.binding.compositionCoverGradient.isVisible = false
                    holder.binding.compositionCoverGradient.background = null
                }
                // The book's existing library entries decide the states of the read and listen
                // buttons inside the root view.
                val libraryEntries = bookLibrary.get().existingLibraryEntries(item.book)
                setBookListItemButtonStates(item.book, libraryEntries, holder.binding.root, showBookIcons)
                holder.binding.root.setOnClickListener(null)
                val coverOverlay = bookView.findViewById<View>(R.id.booklibrary_book_cover_overlay)
                // The overlay is chosen by the FEATURED_BOOK overlay type, not the list item type.
                BookCoverOverlayHandler.updateCoverOverlay(book, coverOverlay, BookCoverOverlayProvider.Type.FEATURED_BOOK)

                val ratingContainer = bookView.findViewById<View>(R.id.booklibraryuiBookListItemRatingContainer)
                val ratingLabel = bookView.findViewById<TextView>(R.id.booklibraryuiBookListItemRatingLabel)
                val ratingIcon = bookView.findViewById<ImageView>(R.id.booklibraryuiBookListItemRatingIcon)
                RatingViewHelper.setImagesAndResourcesIfNeeded(ratingsProvider, book, RatingViewHelper.Type.COMPOSITION, ratingContainer, ratingLabel, ratingIcon)
            }
            // Shows only an image, with the nested book view hidden. The image URL is scaled to
            // coverImageWidth, with 0 passed as the height.
            Type.FEATURE -> {
                holder as CompositionListViewHolder.Item
                val bookView = holder.binding.root.findViewById<View>(R.id.compositionListItemBook)
                holder.binding.compositionListItemDescriptionContainer.isVisible = true
                bookView.isVisible = false
                holder.binding.compositionListItemCoverWrapper.isVisible = true
                holder.binding.compositionListItemExtraInfo.isVisible = false
                val scaledFeatureImageUrl = ScaledImageUrlProvider.scaledImageUrl(item.imageUrl.toString(), coverImageWidth, 0, scale = 1)
                // A round image uses a corner radius of half its width and a height equal to its
                // width. For example, a width of 200 gives a radius of 100 and a height of 200, a
                // circle. The else branch resets both for recycled holders.
                if (isFeatureImageRound) {
                    holder.binding.compositionListItemCoverWrapper.radius = coverImageWidth / 2f
                    holder.binding.compositionListItemCoverWrapper.layoutParams.height = coverImageWidth
                } else {
                    holder.binding.compositionListItemCoverWrapper.radius = 0f
                    holder.binding.compositionListItemCoverWrapper.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                coverImageLoading?.loadImage(scaledFeatureImageUrl, coverImageWidth, holder.binding.compositionListItemCover)
                holder.binding.root.setOnClickListener(null)
                // The gradient needs a per-item color, so it never appears when a view
                // configuration is set. The three containers are made transparent after
                // applyItemColor painted them, so that the gradient behind them shows.
                if (showGradientForFeatureItem && itemBackgroundColor != null) {
                    holder.binding.compositionListItemTopContainer.setBackgroundColor(Color.TRANSPARENT)
                    holder.binding.compositionListItemBookListTitleContainer.setBackgroundColor(Color.TRANSPARENT)
                    holder.binding.compositionListItemBookList.setBackgroundColor(Color.TRANSPARENT)
                    holder.binding.booklibraryuiCompositionFeatureGradient.isVisible = true
                    val compositionFeatureGradient = DrawableProvider.compositionListFeatureItemGradient
                    // mutate() keeps this drawable's color change from reaching other drawables
                    // loaded from the same resource before the item's colors are written.
                    compositionFeatureGradient.mutate()
                    // The gradient runs from the item's color to the main background color.
                    val colors = intArrayOf(itemBackgroundColor, colorProvider.mainBackgroundColor)
                    compositionFeatureGradient.colors = colors
                    holder.binding.booklibraryuiCompositionFeatureGradient.background = compositionFeatureGradient
                }
            }
            // A podcast's bookList holds its episodes. It drives the episode count label and the
            // ids passed on tap, and it is never shown as a nested list.
            Type.PODCAST -> {
                holder as CompositionListViewHolder.Item
                val bookView = holder.binding.root.findViewById<View>(R.id.compositionListItemBook)
                holder.binding.compositionListItemDescriptionContainer.isVisible = true
                bookView.isVisible = false
                holder.binding.compositionListItemCoverWrapper.isVisible = true
                val episodeCount = item.bookList?.size ?: 0
                // The count selects the plural form and also fills the number. With an empty or
                // null list, the label is hidden rather than showing zero.
                if (episodeCount > 0) {
                    holder.binding.compositionListItemExtraInfo.isVisible = true
                    holder.binding.compositionListItemExtraInfo.text = resources.getQuantityString(R.plurals.booklibraryui_podcast_episode_count, episodeCount, episodeCount)
                } else {
                    holder.binding.compositionListItemExtraInfo.isVisible = false
                }
                val podcastArtworkUrl = ScaledImageUrlProvider.scaledImageUrl(item.imageUrl.toString(), coverImageWidth, 0, scale = 1)
                coverImageLoading?.loadImage(podcastArtworkUrl, coverImageWidth, holder.binding.compositionListItemCover)
                // The tap does nothing while the item has no title.
                holder.binding.root.setOnClickListener {
                    val title = item.title ?: return@setOnClickListener
                    val podcastEpisodeIds = item.bookList?.map { metadata -> metadata.guid }
                    listener.onPodcastSelected(title, podcastEpisodeIds, item.podcastId)
                }
                // The featured podcast overlay is updated only when the item carries a book.
                item.book?.let { podcast ->
                    val coverOverlay = bookView.findViewById<View>(R.id.booklibrary_book_cover_overlay)
                    BookCoverOverlayHandler.updateCoverOverlay(podcast, coverOverlay, BookCoverOverlayProvider.Type.FEATURED_PODCAST)
                }
            }
            // An image with square corners and natural height, plus a label that is always
            // visible. The label shows the item's link text, or a fallback string when that text
            // is null or blank.
            Type.EXTERNAL_LINK -> {
                holder as CompositionListViewHolder.Item
                val bookView = holder.binding.root.findViewById<View>(R.id.compositionListItemBook)
                holder.binding.compositionListItemDescriptionContainer.isVisible = true
                bookView.isVisible = false
                holder.binding.compositionListItemCoverWrapper.isVisible = true
                holder.binding.compositionListItemExtraInfo.isVisible = true
                val externalLinkImageUrl = ScaledImageUrlProvider.scaledImageUrl(item.imageUrl.toString(), coverImageWidth, 0, scale = 1)
                holder.binding.compositionListItemCoverWrapper.radius = 0f
                holder.binding.compositionListItemCoverWrapper.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                coverImageLoading?.loadImage(externalLinkImageUrl, coverImageWidth, holder.binding.compositionListItemCover)
                // A tap opens linkUrl through the common intent launcher and does nothing when the
                // item has no URL.
                holder.binding.root.setOnClickListener {
                    item.linkUrl?.let { url ->
                        CommonIntentLauncher.openUrl(url, context)
                    }
                }
                holder.binding.compositionListItemExtraInfo.text = item.linkText.ifNotNullOrBlank() ?: resources.getString(R.string.booklibraryui_composition_link_fallback)
            }
            Type.LINK -> {
                holder as CompositionListViewHolder.Link
                // Only the first row of an inline list, at inlineListPosition 0, gets a top
                // divider, and every row gets a bottom divider. Null titles are passed on as empty
                // strings.
                linkListItemHelper.updateView(context, holder.binding, showTopDivider = item.inlineListPosition == 0, addMarginForTopDivider = true, showBottomDivider = true, showGenericIconIfIdentifierIsNull = false, linkTitle = item.title.orEmpty(), linkIconIdentifier = item.linkIcon) {
                    listener.onBookListSelected(item.bookListTitle.orEmpty(), item.title.orEmpty())
                }
            }
            // Without a book the bind ends here. Skipping the padding step has no effect, because
            // that step touches only Item holders.
            Type.INLINE_BOOK -> {
                holder as CompositionListViewHolder.InlineBook
                val book = item.book ?: return
                bookListItemHelper.updateView(holder.binding, book)
            }
            else -> {
                holder as CompositionListViewHolder.Item
                holder.binding.compositionListItemDescriptionContainer.isVisible = false
                holder.binding.compositionListItemExtraInfo.isVisible = false
                holder.binding.root.setOnClickListener(null)
            }
        }

        // Must run last, because it reads the book list and description visibility set by the
        // branches above.
        adjustLayoutsAfterBind(holder, resources)
    }

    /**
     * Shared setup for every Item row. It sets the description text, applies either the configured
     * or the per-item colors, which also set up the nested book list, hides the feature gradient
     * so that only FEATURE can show it again, and sets the titles.
     */
    private fun setBaseItemViewConfigurations(
        binding: BooklibraryuiCompositionListItemBinding,
        item: CompositionViewModel.Item,
        itemBackgroundColor: Int?,
        position: Int
    ) {
        binding.compositionListItemDescriptionText.text = item.description
        val bookView = binding.root.findViewById<View>(R.id.compositionListItemBook)
        if (viewConfiguration != null) {
            // `this` is passed as the adapter, so the helpers act on this same instance.
            applyColorConfiguration(position, binding, this, item, viewConfiguration)
        } else {
            val context = binding.root.context
            // The book view is passed so that its button icons can be tinted.
            applyItemColor(binding, this, item, bookView, itemBackgroundColor, item.textColor(context))
        }

        binding.booklibraryuiCompositionFeatureGradient.isVisible = false
        setItemTitleTextAndVisibility(item, binding)
    }

    /**
     * Tints the four read and listen button icons found inside the given view.
     */
    private fun setIconColor(view: View, @ColorInt color: Int) {
        view.findViewById<ImageView>(R.id.bookListReadButton).setTintColorFromInt(color)
        view.findViewById<ImageView>(R.id.bookListReadDiskButton).setTintColorFromInt(color)
        view.findViewById<ImageView>(R.id.bookListListenButton).setTintColorFromInt(color)
        view.findViewById<ImageView>(R.id.bookListListenDiskButton).setTintColorFromInt(color)
    }

    /**
     * Colors come only from the configuration, chosen by row parity. Button icons are not tinted,
     * and the nested book list gets no color override.
     */
    private fun applyColorConfiguration(
        position: Int,
        binding: BooklibraryuiCompositionListItemBinding,
        adapter: CompositionListAdapter,
        item: CompositionViewModel.Item,
        viewConfiguration: CompositionViewConfiguration
    ) {
        // Rows alternate between the main and the alternate colors
        @ColorInt val mainTextColor = if (position % 2 == 0) viewConfiguration.mainTextColor else viewConfiguration.alternateTextColor
        // For example, positions 0 and 2 use the main background and position 3 the alternate one.
        @ColorInt val backgroundColor = if (position % 2 == 0) viewConfiguration.mainBackgroundColor else viewConfiguration.alternateBackgroundColor
        // Only the root is painted here. The inner containers keep whatever background they
        // already have.
        binding.root.setBackgroundColor(backgroundColor)
        binding.compositionListItemBookListTitle.setTextColor(mainTextColor)
        binding.compositionListItemDescriptionText.setTextColor(mainTextColor)
        binding.compositionListItemTitle.setTextColor(mainTextColor)
        binding.booklibraryuiCompositionListItemBookAuthor.setTextColor(mainTextColor)
        binding.booklibraryuiCompositionListItemBookTitle.setTextColor(mainTextColor)
        binding.compositionListItemTitleSmall.setTextColor(mainTextColor)
        adapter.setListItemTitleSeparatorVisibility(item, binding)
        adapter.setBookListVisibility(item, binding, null)
    }

    /**
     * Chooses text colors from the item's own colors, falling back to the color provider. When the
     * item has no background color, the main background color is used. The title separator is
     * always hidden on this path.
     */
    private fun applyItemColor(
        binding: BooklibraryuiCompositionListItemBinding,
        adapter: CompositionListAdapter,
        item: CompositionViewModel.Item,
        view: View,
        @ColorInt backgroundColor: Int?,
        @ColorInt textColor: Int?
    ) {
        // A text color without a background color falls through to the default text color, because
        // both earlier cases need a background color.
        when {
            backgroundColor != null && textColor != null -> {
                binding.compositionListItemBookListTitle.setTextColor(textColor)
                binding.compositionListItemDescriptionText.setTextColor(textColor)
                binding.compositionListItemTitle.setTextColor(textColor)
                binding.booklibraryuiCompositionListItemBookAuthor.setTextColor(textColor)
                binding.booklibraryuiCompositionListItemBookTitle.setTextColor(textColor)
                binding.compositionListItemTitleSmall.setTextColor(textColor)
            }
            backgroundColor != null -> {
                binding.compositionListItemBookListTitle.setTextColor(adapter.colorProvider.compositionItemTitleColor)
                binding.compositionListItemDescriptionText.setTextColor(adapter.colorProvider.compositionItemDescriptionColor)
                binding.compositionListItemTitle.setTextColor(adapter.colorProvider.compositionItemTitleColor)
                binding.booklibraryuiCompositionListItemBookAuthor.setTextColor(adapter.colorProvider.compositionItemBookAuthorColor)
                binding.booklibraryuiCompositionListItemBookTitle.setTextColor(adapter.colorProvider.compositionItemBookTitleColor)
                binding.compositionListItemTitleSmall.setTextColor(adapter.colorProvider.compositionItemTitleSmallColor)
            }
            else -> {
                val defaultTextColor = adapter.colorProvider.compositionItemDefaultTextColor
                binding.compositionListItemBookListTitle.setTextColor(defaultTextColor)
                binding.compositionListItemDescriptionText.setTextColor(defaultTextColor)
                binding.compositionListItemTitle.setTextColor(defaultTextColor)
                binding.booklibraryuiCompositionListItemBookAuthor.setTextColor(defaultTextColor)
                binding.booklibraryuiCompositionListItemBookTitle.setTextColor(defaultTextColor)
                binding.compositionListItemTitleSmall.setTextColor(defaultTextColor)
            }
        }
        val colorToUse = backgroundColor ?: adapter.colorProvider.mainBackgroundColor
        binding.compositionListItemTopContainer.setBackgroundColor(colorToUse)
        binding.compositionListItemBookListTitleContainer.setBackgroundColor(colorToUse)
        binding.compositionListItemBookList.setBackgroundColor(colorToUse)
        binding.compositionListItemTitleSeparator.isVisible = false
        // When the flag is set, the same color tints the book view's icons and is passed to the
        // nested book list. Without an item text color, smallIconTint is used.
        if (adapter.useTextColorForBookItemIcons) {
            val iconAndTextColor = textColor ?: adapter.colorProvider.smallIconTint
            setIconColor(view, iconAndTextColor)
            adapter.setBookListVisibility(item, binding, iconAndTextColor)
        } else {
            adapter.setBookListVisibility(item, binding, null)
        }
    }

    private fun setListItemTitleSeparatorVisibility(item: CompositionViewModel.Item, binding: BooklibraryuiCompositionListItemBinding) {
        // Shown only when the resource flag is set, and never on podcast rows.
        binding.compositionListItemTitleSeparator.isVisible = showListSeparator && item.type != Type.PODCAST
    }

    private fun setBookListVisibility(item: CompositionViewModel.Item, binding: BooklibraryuiCompositionListItemBinding, @ColorInt iconAndTextColor: Int?) {
        // Podcast rows never show a nested list, because their bookList holds episodes.
        if (item.type != Type.PODCAST && item.bookList != null) {
            binding.compositionListItemBookList.isVisible = true
            // A new adapter and layout manager are created on every bind, so a recycled row never
            // keeps the previous item's books. Taps in the nested list go through the private
            // onBookSelected.
            val adapter = BookListAdapter(
                layoutInflater,
                itemWidthCalculator = BookListItemWidthCalculator(binding.compositionListItemBookList, BookListAdapter.ListType.HORIZONTAL),
                listType = BookCoverOverlayProvider.Type.FEATURED_BOOK_LIST_ITEM,
                shouldCalculateMaxHeightForUnifiedCoverContainerHeight = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_use_horizontal_book_list_unified_cover_container_height),
                iconAndTextColor = iconAndTextColor,
                selectionListener = { book -> onBookSelected(book) }
            )
            // For example, a LIST item with three books shows them in a horizontal row. A null
            // bookList hides the nested list instead.
            adapter.setBooks(item.bookList)
            val layoutManager = LinearLayoutManager(layoutInflater.context, RecyclerView.HORIZONTAL, false)
            binding.compositionListItemBookList.layoutManager = layoutManager
            binding.compositionListItemBookList.adapter = adapter
        } else {
            binding.compositionListItemBookList.isVisible = false
        }
    }

    /**
     * Only the bottom padding changes. It uses the list variant when both the nested book list and
     * the description are visible and the default otherwise. Left, top and right padding keep
     * their current values.
     */
    private fun adjustLayoutsAfterBind(holder: CompositionListViewHolder, resources: Resources) {
        if (holder is CompositionListViewHolder.Item) {
            if (holder.binding.compositionListItemBookList.isVisible && holder.binding.compositionListItemDescriptionContainer.isVisible) {
                holder.binding.compositionListItemDescriptionContainer.setPadding(holder.binding.compositionListItemDescriptionContainer.paddingLeft,
                    holder.binding.compositionListItemDescriptionContainer.paddingTop,
                    holder.binding.compositionListItemDescriptionContainer.paddingRight,
                    resources.getDimensionPixelSize(R.dimen.booklibraryui_composition_item_description_bottom_padding_list))
            } else {
                holder.binding.compositionListItemDescriptionContainer.setPadding(holder.binding.compositionListItemDescriptionContainer.paddingLeft,
                    holder.binding.compositionListItemDescriptionContainer.paddingTop,
                    holder.binding.compositionListItemDescriptionContainer.paddingRight,
                    resources.getDimensionPixelSize(R.dimen.booklibraryui_composition_item_description_bottom_padding))
            }
        }
    }

    /**
     * Handles three layouts. A LIST row shows its book list title in its own container and hides
     * the main title. An item with both titles shows its own title small above the book list
     * title, with no top margin. Every other row shows only its own title with the standard top
     * margin.
     */
    private fun setItemTitleTextAndVisibility(item: CompositionViewModel.Item, binding: BooklibraryuiCompositionListItemBinding) {
        // The cast assumes that the title's parent is a LinearLayout.
        val layoutParams = binding.compositionListItemTitle.layoutParams as LinearLayout.LayoutParams
        val context = binding.root.context
        if (item.type == Type.LIST) {
            binding.compositionListItemTitle.isVisible = false
            binding.compositionListItemBookListTitle.text = item.bookListTitle
            binding.compositionListItemBookListTitleContainer.isVisible = item.bookListTitle.isVisibleString()
            // The dimension in pixels is truncated to an Int.
            setTopMargin(layoutParams, context.resources.getDimension(R.dimen.booklibraryui_composition_item_title_top_margin).toInt())
        } else if (item.hasBothTitles &&
            (viewConfiguration?.shouldShowItemTitleAndBookListTitle != false)) {
            binding.compositionListItemTitleSmall.text = item.title
            binding.compositionListItemTitleSmall.isVisible = item.title.isVisibleString()
            binding.compositionListItemTitle.text = item.bookListTitle
            binding.compositionListItemTitle.isVisible = item.bookListTitle.isVisibleString()
            setTopMargin(layoutParams, 0)
            // This container belongs to the LIST layout only, so other layouts hide it.
            binding.compositionListItemBookListTitleContainer.isVisible = false
        } else {
            binding.compositionListItemTitleSmall.isVisible = false
            binding.compositionListItemTitle.text = item.title
            binding.compositionListItemTitle.isVisible = item.title.isVisibleString()
            setTopMargin(layoutParams, context.resources.getDimension(R.dimen.booklibraryui_composition_item_title_top_margin).toInt())
            binding.compositionListItemBookListTitleContainer.isVisible = false
        }
    }

    private fun setTopMargin(layoutParams: LinearLayout.LayoutParams, topMargin: Int) {
        // Replaces only the top margin and keeps the other three.
        layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
    }

    /**
     * Null, empty and whitespace-only strings count as not visible.
     */
    private fun String?.isVisibleString(): Boolean {
        return !isNullOrBlank()
    }

    /**
     * Logs the book's guid at debug level before forwarding. Featured books and nested book lists
     * use this path, while inline books call the listener directly.
     */
    private fun onBookSelected(book: Metadata) {
        Log.debug { book.guid.toString() }
        listener.onBookSelected(book)
    }
}
