/*
 * Wraps a platform Dialog showing a spinner layout with an optional title; the dialog is built
 * once at construction, and show and dismiss just forward to it.
 */
package fi.selbenix.booklibraryui

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import fi.selbenix.booklibraryui.databinding.BooklibraryuiSpinnerDialogBinding

class ModalSpinner(context: Context, text: String? = null) {
    private val dialog: Dialog = Dialog(context).apply {
        val binding = BooklibraryuiSpinnerDialogBinding.inflate(LayoutInflater.from(context))
        if (text != null) {
            binding.booklibraryuiModalSpinnerTitle.visibility = View.VISIBLE
            binding.booklibraryuiModalSpinnerTitle.text = text
        } else {
            binding.booklibraryuiModalSpinnerTitle.visibility = View.GONE
        }
        setContentView(binding.root)
        // The back key cannot cancel it, so callers must call dismiss themselves.
        setCancelable(false)
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
