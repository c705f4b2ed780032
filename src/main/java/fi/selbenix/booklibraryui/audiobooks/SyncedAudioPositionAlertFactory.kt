/*
 * Asks the user whether to jump to a synced listening position or stay at the saved one, returning
 * a Single that emits the chosen Position. alertForPositionChoice builds one formatter from both
 * elapsed times and formats each time as whole seconds. It then shows an AlertDialog inside
 * Singles.fromClosure. The jump button fulfills with the synced position and the stay button with
 * the saved one. Cancelling rejects with CloseAlertException. Because the style is chosen from
 * both times together, the two times in the message always share one format.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

import androidx.annotation.VisibleForTesting

import fi.selbenix.booklibraryui.R
import fi.selbenix.common.Log
import fi.selbenix.common.rx.Singles
import io.reactivex.Single

import kotlin.math.abs

object SyncedAudioPositionAlertFactory {
    /**
     * Singleton error that marks a dialog dismissed without a choice, so subscribers can tell it
     * apart from an exception raised while showing it.
     */
    object CloseAlertException : Exception()

    /**
     * @returns function to format seconds into a nice string
     */
    @VisibleForTesting
    internal fun formatterForPositions(
        msec1: Long,
        msec2: Long,
        hoursSeparator: String,
        minutesSeparator: String,
        minutesSuffix: String,
        secondsSuffix: String
    ): ((Int) -> String) {
        /**
         * Positions at most five minutes (300000 ms) apart use timecode style with the minutes
         * separator. For example, 60000 and 400000 ms differ by 340000, so they use the minutes
         * and seconds suffixes instead.
         */
        val shouldFormatForTimecode = abs(msec1 - msec2) <= 1000 * 60 * 5

        return {
            DurationFormatter.formatSeconds(
                it,
                hoursSeparator,
                if (shouldFormatForTimecode) minutesSeparator else minutesSuffix,
                false,
                secondsSuffix,
                shouldFormatForTimecode,
                false
            )
        }
    }

    /**
     * @returns function to format seconds into a nice string
     */
    internal fun formatterForPositions(msec1: Long, msec2: Long, activity: Activity): ((Int) -> String) {
        // Separators and suffixes are read from string resources, so they follow the app's current
        // resources.
        val hoursSeparator = activity.getString(R.string.audiobooks_position_choice_time_format_hours_separator)
        val minutesSeparator = activity.getString(R.string.audiobooks_position_choice_time_format_minutes_separator)
        val minutesSuffix = activity.getString(R.string.audiobooks_position_choice_time_format_minutes_suffix)
        val secondsSuffix = activity.getString(R.string.audiobooks_position_choice_time_format_seconds_suffix)

        return formatterForPositions(msec1, msec2, hoursSeparator, minutesSeparator, minutesSuffix, secondsSuffix)
    }

    fun alertForPositionChoice(
        prompt: PositionChoicePrompt,
        activity: Activity
    ): Single<Position> {
        val formatter = formatterForPositions(prompt.savedElapsed, prompt.syncedElapsed, activity)
        // Elapsed milliseconds are truncated to whole seconds before formatting, so 125900 becomes
        // 125.
        val from = formatter((prompt.savedElapsed / 1000).toInt())
        val to = formatter((prompt.syncedElapsed / 1000).toInt())
        @Suppress("DEPRECATION")
        return Singles.fromClosure { fulfill, reject ->
            try {
                AlertDialog.Builder(activity).setTitle(activity.getString(R.string.audiobooks_position_choice_audio_title))
                    .setMessage(
                        activity.getString(
                            R.string.audiobooks_position_choice_audio_message,
                            from,
                            to
                        )
                    )
                    .setPositiveButton(activity.getString(R.string.audiobooks_position_choice_buttons_jump)) { _: DialogInterface?, _: Int ->
                        fulfill(prompt.synced)
                    }.setNegativeButton(activity.getString(R.string.audiobooks_position_choice_buttons_stay)) { _: DialogInterface, _: Int ->
                        fulfill(prompt.saved)
                    }.setOnCancelListener {
                        // Back press or a touch outside the dialog cancels it, and that rejects
                        // the Single instead of picking either position.
                        reject(CloseAlertException)
                    }.create().show()
            } catch (e: Exception) {
                Log.warn("Error showing alert: $e")
                // An exception from building or showing the dialog reaches the subscriber as an
                // error after being logged.
                reject(e)
            }
        }
    }
}
