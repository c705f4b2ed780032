/*
 * Shows the sleep timer's remaining time on the player controls and offers a bottom sheet to start
 * or cancel the timer. updateSleepTimer stores the latest remaining time and writes it into either
 * the icon button or a separate label. It then recolors the button through updateColors, which
 * reads that stored value. openSleepTimerDialog builds one cancel row plus one row per minute
 * count. Tapping a row passes the matching milliseconds, or null for cancel, to the selection
 * callback and dismisses the sheet.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.core.view.isVisible

import com.google.android.material.bottomsheet.BottomSheetDialog

import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.binding.adapters.AudiobookPlayerActivityOverrideAdapter
import fi.selbenix.booklibraryui.databinding.AudiobooksSheetListItemBinding
import fi.selbenix.booklibraryui.databinding.EmptySheetLayoutBinding
import fi.selbenix.common.Log

class SleepTimerPresenter(
    private val layoutInflater: LayoutInflater,
    private val binding: AudiobookPlayerActivityOverrideAdapter,
    private val useBooksAppLayout: Boolean,
    private val selection: (timeToBeWaited: Long?) -> Unit
) {
    private val colorProvider = ColorProvider
    private val sleepTimerButton = binding.audiobooksSleepTimerIconButton
    /**
     * With the books-app layout there is no label, so the time text goes to the icon button
     * instead.
     */
    private val sleepTimerLabel = if (useBooksAppLayout) null else binding.audiobooksSleepTimerLabel
    /**
     * Minute counts offered in the sheet, listed in this order after the cancel row.
     */
    private val durations = listOf(5, 10, 15, 30, 60)
    /**
     * Remembered so that updateColors can recolor without being passed the time; null means the
     * timer is off.
     */
    private var lastKnownTimeRemaining: Long? = null
    // The icon button shows the time only when there is no separate label
    private val button: TextView? = if (sleepTimerLabel != null) null else sleepTimerButton

    fun updateSleepTimer(timeRemainingMillis: Long?) {
        val button = button
        val context = sleepTimerButton.context
        lastKnownTimeRemaining = timeRemainingMillis
        if (timeRemainingMillis == null) {
            button?.text = context.getString(R.string.audiobooksOff)
            // With the timer off the label is hidden and only the button, if used, shows the off
            // text.
            sleepTimerLabel?.isVisible = false
        } else {
            sleepTimerLabel?.isVisible = true
            // Milliseconds are truncated to whole seconds, so 90500 ms is formatted as 90 seconds.
            val string = DurationFormatter.formatSeconds((timeRemainingMillis / 1000).toInt())
            button?.text = string
            sleepTimerLabel?.text = string
        }
        updateColors()
    }

    fun updateColors() {
        if (lastKnownTimeRemaining != null) {
            button?.setTextColor(colorProvider.playerSleepTimerOnColor)
        } else {
            button?.setTextColor(colorProvider.playerSleepTimerOffColor)
        }
    }

    fun openSleepTimerDialog(context: Context) {
        // Nothing is shown for an Activity that is already finishing.
        if (context is Activity && context.isFinishing) {
            return
        }
        val dialog = BottomSheetDialog(context)
        val container = EmptySheetLayoutBinding.inflate(layoutInflater).root
        AudiobooksSheetListItemBinding.inflate(layoutInflater, null, false).also {
            it.sheetListItemText.text =
                context.getString(R.string.audiobooksSleepTimerCancel)
            it.sheetListItem.setOnClickListener { selectItem(dialog, null) }
            container.addView(it.root)
        }
        durations.forEach { duration ->
            val binding = AudiobooksSheetListItemBinding.inflate(layoutInflater, null, false)
            binding.sheetListItemText.text =
                context.getString(R.string.audiobooksSleepTimerDuration, duration)
            binding.sheetListItem.setOnClickListener { selectItem(dialog, duration) }
            container.addView(binding.root)
        }
        dialog.setContentView(container)
        try {
            // If show throws, the error is logged and no sheet appears, and the selection callback
            // is not called.
            dialog.show()
        } catch (e: Exception) {
            Log.error(e)
        }
    }

    private fun selectItem(dialog: BottomSheetDialog, minutes: Int?) {
        if (minutes != null) {
            // Minutes are converted to milliseconds, so 15 becomes 900000.
            selection(minutes.toLong() * 60000)
        } else {
            selection(null)
        }
        dialog.dismiss()
    }

}
