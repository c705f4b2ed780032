package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import fi.selbenix.booklibraryui.R

/**
 * Formats durations given in whole seconds.
 */
object DurationFormatter {
    /**
     * Hours (only when there are any, unless showZeroHours), minutes and, with includeSeconds,
     * seconds, each followed by its separator or suffix; the units after the first are padded to
     * two digits. With the defaults 3725 gives "1:02:05" and 125 gives "2:05". Seconds after a
     * ":" minutes separator read as a timecode and take no suffix. Negative values count as 0.
     */
    fun formatSeconds(
        seconds: Int,
        hoursSeparator: String = ":",
        minutesSeparator: String = ":",
        showZeroHours: Boolean = false,
        secondsSuffix: String = "",
        includeSeconds: Boolean = true,
        padLeadingUnit: Boolean = false,
    ): String {
        val total = seconds.coerceAtLeast(0)
        val hours = total / 3600
        val units = mutableListOf<Pair<Int, String>>()
        if (hours > 0 || showZeroHours) units += hours to hoursSeparator
        units += total % 3600 / 60 to minutesSeparator
        if (includeSeconds) units += total % 60 to if (minutesSeparator == ":") "" else secondsSuffix
        return units.mapIndexed { index, (value, separator) ->
            (if (index > 0 || padLeadingUnit) "%02d".format(value) else value.toString()) + separator
        }.joinToString("")
    }

    /**
     * Hours and minutes with the total-time separators; null for an unknown duration.
     */
    fun formatDuration(context: Context, seconds: Int?): String? {
        seconds ?: return null
        return formatSeconds(
            seconds,
            context.getString(R.string.audiobooksTotalTimeRemainingHoursSeparator),
            context.getString(R.string.audiobooksTotalTimeRemainingMinutesSeparator),
            includeSeconds = false,
        )
    }
}
