/*
 * Shows a book's reading or listening progress as a percentage label on its cover, or a completed
 * text. The overlay is hidden for items that always hide it and for items with no position that
 * are not completed. BookProgress turns the EPUB and audiobook positions into one fraction, which
 * is rounded to a whole percent and set in two fonts.
 */
package fi.selbenix.booklibraryui

import android.graphics.Typeface
import android.text.SpannableString
import android.view.View
import android.widget.TextView

import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.binding.FontProvider
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.common.Log

import kotlin.math.round

internal class BookProgressOverlay {
    /**
     * If FontProvider supplies no font, the default typeface is used.
     */
    private val valueFont = FontProvider.progressValueFont ?: Typeface.DEFAULT
    private val unitFont = FontProvider.progressUnitFont ?: Typeface.DEFAULT

    fun update(
        containerView: View,
        progressView: TextView,
        epubPosition: PositionMarker?,
        audiobookPosition: Position?,
        isCompleted: Boolean,
        alwaysHide: Boolean
    ) {
        Log.verbose { "Epub position: $epubPosition" }
        Log.verbose { "Audiobook position: $audiobookPosition" }
        
        // Hiding wins over everything else, and an item with no position that is not completed has
        // nothing to show.
        if (alwaysHide || (epubPosition == null && audiobookPosition == null && !isCompleted)) {
            containerView.visibility = View.GONE
            return
        }

        containerView.visibility = View.VISIBLE

        // Completed items show the completed text without calculating any progress.
        val text = if (isCompleted) {
            containerView.resources.getString(R.string.booklibraryui_book_progress_completed)
        } else {
            val bookProgress = BookProgress(epubPosition, audiobookPosition, isCompleted)
            // A progress of 0.456 becomes round(45.6) = 46, shown as "46%".
            val percentString = "${round(bookProgress.progress.times(100)).toInt()}"

            check(valueFont != null)
            check(unitFont != null)

            // Use a hair space between the number and the unit, each set in its own font.
            val overlayString = SpannableString("${percentString}${'\u200A'}%")
            // The number span covers the digits, and the unit span covers the hair space and the
            // percent sign.
            overlayString.setSpan(Api28TypefaceSpan(valueFont), 0, percentString.length, 0)
            overlayString.setSpan(Api28TypefaceSpan(unitFont), percentString.length, overlayString.length, 0)
            overlayString
        }

        progressView.text = text
    }
}
