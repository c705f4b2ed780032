/*
 * Shows a podcast's view model as a RecyclerView list: a header with cover, title and description,
 * followed by episode rows. Each row's view type is the ordinal of its PodcastViewModelItem.Type,
 * so onCreateViewHolder can turn it back into the matching layout and holder. onBindViewHolder
 * then fills that holder from viewModel.items at the same position. Taps on episode rows and on
 * their covers go out as PodcastListEvent values through a subject that callers see only as
 * listener. Assigning viewModel does not refresh the list here; that is left to the caller.
 */
package fi.selbenix.booklibraryui.adapters

import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailMusicItemBinding
import fi.selbenix.booklibraryui.fragments.inflateTitleAuthorView
import fi.selbenix.booklibraryui.fragments.removeTopMarginFromTopContainer
import fi.selbenix.booklibraryui.fragments.setTitleAuthorStrings
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.viewmodel.PodcastViewModel
import fi.selbenix.booklibraryui.viewmodel.PodcastViewModelItem
import fi.selbenix.common.IntSize
import fi.selbenix.common.extensions.ifNotNullOrBlank
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

internal class PodcastAdapter(private val inflater: LayoutInflater) : RecyclerView.Adapter<PodcastViewHolder>() {
    private val bigCoverWidth = inflater.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_detail_cover_width)
    private val smallCoverSize: Int = inflater.context.resources.getDimensionPixelSize(R.dimen.booklibraryui_detail_music_cover_size)
    private val trackItemPadding: Int = inflater.context.resources.getDimensionPixelSize(R.dimen.audiobooksSmallPadding)

    /**
     * Read again on every access, so a configuration change shows up on the next bind. It is null
     * when there is no controller or no configuration.
     */
    private val defaultCoverSize: IntSize?
        get() = Provider.bookLibraryController.get()
            ?.uiConfiguration?.defaultCoverSize

    /**
     * Looked up on every access, and false whenever the lookup yields null.
     */
    private val showEpisodePlayIcon: Boolean
        get() = inflater.context?.resources?.getBoolean(R.bool.booklibraryui_show_podcast_episode_play_icon) ?: false

    private val coverImageLoading: CoverImageLoading?
        get() = Provider.coverImageLoading.get()

    /**
     * Clicks go only to observers subscribed at that moment; earlier clicks are not replayed.
     */
    private val listenerSubject = PublishSubject.create<PodcastListEvent>()
    /**
     * Typed as Observable so that outside code can subscribe but cannot emit.
     */
    val listener: Observable<PodcastListEvent> = listenerSubject

    var viewModel: PodcastViewModel? = null

    /**
     * This relies on getItemViewType returning Type ordinals, so both ends use the same enum
     * order.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastViewHolder = when (PodcastViewModelItem.Type.entries[viewType]) {
        PodcastViewModelItem.Type.HEADER -> {
            val binding = BooklibraryuiDetailCoverHeaderBinding.inflate(inflater, parent, false)
            inflateTitleAuthorView(inflater, binding)
            PodcastViewHolder.Header(binding)
        }
        PodcastViewModelItem.Type.EPISODE -> {
            val binding = BooklibraryuiDetailMusicItemBinding.inflate(inflater, parent, false)
            // Only horizontal padding is set; top and bottom are forced to zero.
            binding.root.setPadding(
                trackItemPadding,
                0,
                trackItemPadding,
                0
            )
            PodcastViewHolder.Episode(binding)
        }
    }

    override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) {
        // Without a view model the holder is left as it was, possibly showing an earlier item.
        // Without an image loader only the covers are left unloaded.
        val viewModel = viewModel ?: return
        val list = viewModel.items
        val item = list[position]
        when (item) {
            is PodcastViewModelItem.Header -> {
                (holder as PodcastViewHolder.Header).run {
                    // Keep the configured default cover aspect ratio; fall back to a square cover.
                    val coverSize = defaultCoverSize?.let { size ->
                        val scale = bigCoverWidth.toFloat() / size.width
                        // The height keeps the default aspect ratio. For example, bigCoverWidth
                        // 300 with a 200x300 default gives scale 1.5 and a height of 450. toInt
                        // truncates any fraction.
                        IntSize(bigCoverWidth, (size.height * scale).toInt())
                    } ?: IntSize(bigCoverWidth, bigCoverWidth)

                    // The layout params are changed in place before loading, so the view takes the
                    // computed size.
                    binding.bookDetailsCover.layoutParams.width = coverSize.width
                    binding.bookDetailsCover.layoutParams.height = coverSize.height
                    coverImageLoading?.loadCover(
                        item.coverUrl,
                        binding.bookDetailsCover,
                        coverSize.width,
                        0,
                        null,
                        null,
                        R.drawable.audiobooks_missing_cover
                    )

                    setTitleAuthorStrings(binding, item.title.ifNotNullOrBlank(), null)
                    removeTopMarginFromTopContainer(binding)
                    binding.booklibraryuiDetailDownloadReviewContainer.visibility = View.GONE
                    with(binding.booklibraryuiDetailHeaderDescription) {
                        if (item.hasDescription) {
                            val html = item.htmlDescription
                            when {
                                // HTML is preferred. Clearing autoLinkMask leaves links to the
                                // parsed HTML spans, and LinkMovementMethod makes those spans
                                // clickable.
                                html?.isNotBlank() ?: false -> {
                                    autoLinkMask = 0
                                    movementMethod = LinkMovementMethod.getInstance()
                                    text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                                }
                                // Plain text is linkified by pattern instead. If both descriptions
                                // are blank, the view is still made visible and keeps whatever
                                // text it last held.
                                item.description?.isNotBlank() ?: false -> {
                                    movementMethod = null
                                    autoLinkMask = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS
                                    text = item.description
                                }
                            }
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                    }
                }
            }
            is PodcastViewModelItem.Episode -> {
                (holder as PodcastViewHolder.Episode).run {
                    // Completed episodes show the title wrapped in a formatted string resource.
                    binding.booklibraryuiDetailMusicItemTitle.text = if (item.isCompleted) {
                        binding.root.context.getString(
                            R.string.booklibraryui_podcast_episode_completed,
                            item.title)
                    } else {
                        item.title
                    }
                    binding.booklibraryuiDetailMusicItemArtist.text = item.description
                    // Only the first episode row (index 0) shows the top divider.
                    binding.booklibraryuiDetailMusicItemTopDivider.visibility = if (item.index == 0) View.VISIBLE else View.GONE
                    coverImageLoading?.loadCover(
                        item.coverInfo?.url,
                        binding.booklibraryuiDetailMusicItemCover,
                        smallCoverSize,
                        smallCoverSize,
                        null, null,
                        R.drawable.audiobooks_missing_cover
                    )

                    // PLAYING and PAUSED look the same. The play icon can appear only in NONE, and
                    // only when the resource flag allows it.
                    when (item.playerState) {
                        PodcastViewModelItem.PlayerState.NONE -> {
                            binding.booklibraryuiDetailMusicItemPlay.visibility = if (showEpisodePlayIcon) View.VISIBLE else View.GONE
                            binding.booklibraryuiDetailMusicItemPlaying.visibility = View.GONE
                        }
                        PodcastViewModelItem.PlayerState.PLAYING, PodcastViewModelItem.PlayerState.PAUSED -> {
                            binding.booklibraryuiDetailMusicItemPlay.visibility = View.GONE
                            binding.booklibraryuiDetailMusicItemPlaying.visibility = View.VISIBLE
                        }
                    }

                    // Listeners are replaced on every bind, so a recycled row reports its current
                    // item rather than an earlier one.
                    binding.root.setOnClickListener {
                        listenerSubject.onNext(PodcastListEvent.ItemClicked(item.guid)) }
                    binding.booklibraryuiDetailMusicItemCoverContainer.setOnClickListener {
                        listenerSubject.onNext(PodcastListEvent.ItemCoverClicked(item.episode)) }
                }
            }
        }
    }

    /**
     * Gives -1 when there is no view model or no item.
     */
    override fun getItemViewType(position: Int) = viewModel?.items?.get(position)?.type?.ordinal ?: -1

    /**
     * Zero rows without a view model, so no holders are created or bound.
     */
    override fun getItemCount() = viewModel?.items?.size ?: 0
}
