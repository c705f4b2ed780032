/*
 * Feeds a ListView with table-of-contents rows built from TocEntryViewModel items, styling each
 * row by its type and drawing a playback progress bar on the selected row. setViewItems replaces
 * the rows and updateProgress records the latest playback state with its entry. Both trigger a
 * full rebind through notifyDataSetChanged, and getView then reads that stored state. Colors are
 * read from ColorProvider on every bind, so a rebind picks up new colors. One ValueAnimator is
 * shared by all rows, so at most one bar animates at a time.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.animation.ValueAnimator
import android.graphics.Color
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.BaseAdapter
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.AudiobooksTocEntryBinding

class TocViewAdapter(
    private val layoutInflater: LayoutInflater,
) : BaseAdapter() {
    private val colorProvider: ColorProvider = ColorProvider
    /**
     * Custom getter reads colorProvider on every access, so a rebind after a color change uses the
     * new value; the two getters below work the same way.
     */
    private val colorSelected: Int
        get() = colorProvider.playerTocEntrySelectedColor
    private val colorUnselected: Int
        get() = colorProvider.playerTocEntryUnselectedColor
    private val colorNotPlayable: Int
        get() = colorProvider.playerTocEntryNotPlayableColor

    /**
     * Null means no rows: getCount returns 0, isEnabled returns false and getView returns rows
     * unbound.
     */
    private var viewItems: List<TocEntryViewModel>? = null
    /**
     * Kept paired with latestProgressEntry: updateProgress sets both or clears both.
     */
    private var latestProgressState: PlaybackStateCompat? = null
    private var latestProgressEntry: TocEntry? = null
    /**
     * Shared by all rows; animateProgress cancels it before starting another, so only the most
     * recently bound selected row animates.
     */
    private var progressAnimator: ValueAnimator? = null

    fun setViewItems(viewItems: List<TocEntryViewModel>?) {
        this.viewItems = viewItems
        notifyDataSetChanged()
    }

    /**
     * A state without an entry, or an entry without a state, clears both, which hides the progress
     * bar on the next bind.
     */
    fun updateProgress(state: PlaybackStateCompat?, entry: TocEntry?) {
        if (state != null && entry != null) {
            latestProgressState = state
            latestProgressEntry = entry
        } else {
            latestProgressState = null
            latestProgressEntry = null
        }
        notifyDataSetChanged()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?,
    ): View {
        val holder: TocEntryViewHolder
        val view: View

        // View-holder reuse: a new row is inflated and its holder stored in the tag, while a
        // recycled row takes the holder found there.
        if (convertView == null) {
            val binding = AudiobooksTocEntryBinding.inflate(layoutInflater, parent, false)
            view = binding.root
            holder =
                TocEntryViewHolder(
                    view,
                    binding.audiobooksTocEntryTitleLabel,
                    binding.audiobooksTocEntryDurationLabel,
                    binding.audiobooksTocEntryIcon,
                    binding.audiobooksTocEntryProgressBar,
                    binding.audiobooksTocEntryDivider,
                    binding.audiobooksTocEntryProgressBarContainer,
                )
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as TocEntryViewHolder
        }

        // Each branch resets the background, because a recycled row may still carry another type's
        // styling; TOTAL_DURATION leaves the title color unchanged.
        viewItems?.get(position)?.let { viewItem ->
            when (viewItem.type) {
                TocEntryViewModel.Type.SELECTED -> {
                    holder.title.setTextColor(colorSelected)
                    holder.duration.setTextColor(colorSelected)
                    holder.view.setBackgroundColor(colorProvider.playerTocEntrySelectedBackgroundColor)
                }

                TocEntryViewModel.Type.NOT_PLAYABLE -> {
                    holder.title.setTextColor(colorNotPlayable)
                    holder.duration.setTextColor(colorNotPlayable)
                    holder.view.setBackgroundColor(Color.TRANSPARENT)
                }

                TocEntryViewModel.Type.UNSELECTED -> {
                    holder.title.setTextColor(colorUnselected)
                    holder.duration.setTextColor(colorUnselected)
                    holder.view.setBackgroundColor(Color.TRANSPARENT)
                }

                TocEntryViewModel.Type.TOTAL_DURATION -> {
                    holder.duration.setTextColor(colorUnselected)
                    holder.view.setBackgroundColor(Color.TRANSPARENT)
                }
            }

            // When this resource flag is off, the icon is hidden on every row.
            if (layoutInflater.context.resources.getBoolean(R.bool.audiobooks_use_icons_in_toc)) {
                setIcon(holder, viewItem.type)
            } else {
                holder.icon.visibility = View.GONE
            }

            updateProgressBarIfNeeded(viewItem, holder)

            holder.title.text = viewItem.title
            // Rows without a duration hide the label rather than showing stale text from a
            // recycled row.
            viewItem.duration?.let { duration ->
                holder.duration.text = duration
                holder.duration.visibility = View.VISIBLE
            } ?: run {
                holder.duration.visibility = View.GONE
            }
        }

        return view
    }

    private fun updateProgressBarIfNeeded(
        entry: TocEntryViewModel,
        holder: TocEntryViewHolder,
    ) {
        val showProgressbar =
            layoutInflater.context.resources.getBoolean(
                R.bool.audiobooks_show_progressbar_in_toc,
            )
        if (!showProgressbar) {
            holder.progressBarContainer.visibility = View.GONE
            holder.divider.visibility = View.VISIBLE
        } else {
            // The bar shows only on a SELECTED row whose TocEntry equals the entry last given to
            // updateProgress; every other row, and every row when the flag is off, shows the
            // divider instead.
            val isSelected = entry.type == TocEntryViewModel.Type.SELECTED
            val shouldShowProgress =
                entry.tocEntry == latestProgressEntry && latestProgressState != null

            if (isSelected && shouldShowProgress) {
                holder.progressBarContainer.visibility = View.VISIBLE
                holder.divider.visibility = View.GONE
                // Entry duration is multiplied by 1000 to match the state's position, which
                // PlaybackStateCompat gives in milliseconds; a duration of 90 gives max 90000.
                holder.progressBar.max = (latestProgressEntry?.duration ?: 0) * 1000
                holder.progressBar.progress = latestProgressState?.position?.toInt() ?: 0
                animateProgress(holder, latestProgressState?.position?.toInt() ?: 0)
            } else {
                holder.progressBarContainer.visibility = View.GONE
                holder.divider.visibility = View.VISIBLE
            }
        }
    }

    // Animates the bar from the current position to the end, scaled by the playback speed.
    private fun animateProgress(
        holder: TocEntryViewHolder,
        currentProgress: Int,
    ) {
        // Cancel before replacing, otherwise the old animator would keep writing into a holder
        // that may now belong to another row.
        progressAnimator?.cancel()
        progressAnimator = null

        val speed = latestProgressState?.playbackSpeed ?: 1f
        // Example: max 90000, position 30000 and speed 1.5 give (90000 - 30000) / 1.5 = 40000 ms,
        // so the bar reaches the end when playback would.
        val remainingDuration =
            (holder.progressBar.max.toFloat() - currentProgress) / speed

        // Paused or stopped states get no animation and keep the static position set by the
        // caller; a position at or past max also starts none.
        if (remainingDuration > 0 && latestProgressState?.state == PlaybackStateCompat.STATE_PLAYING) {
            progressAnimator =
                ValueAnimator.ofInt(currentProgress, holder.progressBar.max).setDuration(
                    remainingDuration.toLong(),
                ).apply {
                    interpolator = LinearInterpolator()
                    addUpdateListener {
                        // Falls back to 0 if the animated value is not an Int.
                        holder.progressBar.progress = it.animatedValue as? Int ?: 0
                    }
                    start()
                }
        }
    }

    private fun setIcon(
        holder: TocEntryViewHolder,
        type: TocEntryViewModel.Type,
    ) {
        // TOTAL_DURATION has no icon, so the view is hidden rather than left showing a recycled
        // row's image.
        val iconResId =
            when (type) {
                TocEntryViewModel.Type.SELECTED -> R.drawable.audiobooks_player_toc_entry_ic_selected
                TocEntryViewModel.Type.UNSELECTED -> R.drawable.audiobooks_player_toc_entry_ic_unselected
                TocEntryViewModel.Type.NOT_PLAYABLE -> R.drawable.audiobooks_player_toc_entry_ic_not_playable
                TocEntryViewModel.Type.TOTAL_DURATION -> null
            }
        if (iconResId != null) {
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(iconResId)
        } else {
            holder.icon.visibility = View.GONE
        }
    }

    /**
     * Throws IllegalStateException when viewItems is null, and the list's own exception when the
     * position is out of range.
     */
    override fun getItem(position: Int): Any = (viewItems?.get(position)).let { checkNotNull(it) }

    /**
     * The id is just the position.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = viewItems?.size ?: 0

    override fun isEnabled(position: Int): Boolean = viewItems?.get(position)?.isClickable ?: false
}
