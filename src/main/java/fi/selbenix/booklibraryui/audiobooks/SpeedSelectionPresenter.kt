/*
 * Lets the user pick a playback speed from a bottom sheet. openSpeedSelectionDialog lists one row
 * per entry of PlaybackSpeedProvider.speeds, labelled with that speed's string value. Tapping a
 * row hands the speed to the selection callback, and then the sheet closes. Nothing is shown for a
 * finishing Activity, and an exception from show is logged rather than thrown.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater

import com.google.android.material.bottomsheet.BottomSheetDialog

import fi.selbenix.booklibraryui.databinding.AudiobooksSheetListItemBinding
import fi.selbenix.booklibraryui.databinding.EmptySheetLayoutBinding
import fi.selbenix.common.Log

class SpeedSelectionPresenter(
    private val layoutInflater: LayoutInflater,
    private val selection: (PlaybackSpeed) -> Unit,
) {

    fun openSpeedSelectionDialog(context: Context) {
        if (context is Activity && context.isFinishing) {
            return
        }

        val dialog = BottomSheetDialog(context)
        val container = EmptySheetLayoutBinding.inflate(layoutInflater).root
        PlaybackSpeedProvider.speeds.forEach { speed ->
            val binding = AudiobooksSheetListItemBinding.inflate(layoutInflater, null, false)
            binding.sheetListItemText.text = speed.stringValue
            binding.sheetListItem.setOnClickListener { selectSpeed(dialog, speed) }
            container.addView(binding.root)
        }
        dialog.setContentView(container)
        try {
            dialog.show()
        } catch (e: Exception) {
            Log.error(e)
        }
    }

    private fun selectSpeed(dialog: BottomSheetDialog, playbackSpeed: PlaybackSpeed) {
        // The callback runs before dismiss, so it is called while the sheet is still on screen.
        selection(playbackSpeed)
        dialog.dismiss()
    }
}
