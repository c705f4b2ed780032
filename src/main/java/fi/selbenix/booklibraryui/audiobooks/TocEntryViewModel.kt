package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.networking.NetworkStateProvider

/**
 * One row of the TOC drawer: a track, or the total duration footer.
 */
class TocEntryViewModel private constructor(
    val type: Type,
    val title: String?,
    val duration: String?,
    val isClickable: Boolean,
    val tocEntry: TocEntry?,
) {
    enum class Type { SELECTED, UNSELECTED, NOT_PLAYABLE, TOTAL_DURATION }

    companion object {
        /**
         * A track that is not downloaded cannot be played without a connection. Music tracks are
         * titled with their 1-based number, as in the player.
         */
        fun fromTocEntry(context: Context, entry: TocEntry, index: Int, isSelected: Boolean, isMusic: Boolean): TocEntryViewModel {
            val type = when {
                isSelected -> Type.SELECTED
                !entry.isAvailableOffline && !NetworkStateProvider(context).isInternetConnectionAvailable -> Type.NOT_PLAYABLE
                else -> Type.UNSELECTED
            }
            val title = if (isMusic && !entry.title.isNullOrBlank()) {
                context.getString(R.string.audiobooksTrackTitle, index + 1, entry.title)
            } else {
                entry.title
            }
            return TocEntryViewModel(
                type = type,
                title = title,
                duration = entry.duration.takeIf { it > 0 }?.let { DurationFormatter.formatSeconds(it) },
                isClickable = type != Type.NOT_PLAYABLE,
                tocEntry = entry,
            )
        }

        fun totalDuration(seconds: Int): TocEntryViewModel =
            TocEntryViewModel(Type.TOTAL_DURATION, null, DurationFormatter.formatSeconds(seconds), false, null)
    }
}
