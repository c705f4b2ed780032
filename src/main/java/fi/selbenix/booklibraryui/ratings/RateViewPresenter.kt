/*
 * Shows a dialog where a signed-in user picks a star rating for the book in `metadata` and posts
 * it through `ratingsProvider`. `present` builds and shows the dialog and stores it in `dialog`,
 * which `sendRating` and `checkIfRatingCanBeSent` read to reach its buttons. Sending keeps the
 * dialog open: on success it logs an event and dismisses the dialog, and on failure it re-enables
 * the controls and shows a toast. The send button is enabled only while the chosen rating meets a
 * minimum taken from resources.
 */
package fi.selbenix.booklibraryui.ratings

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.Toast
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.databinding.BooklibraryuiRateBookBinding
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider

class RateViewPresenter(
    private val ratingsProvider: RatingsProvider,
    private val metadata: Metadata,
    private val bookEventLogger: BookEventLogger?,
    private val tokenProvider: TokenProvider
) {
    /**
     * Holds the dialog currently shown; it is set in `present` and cleared after a successful
     * send.
     */
    private var dialog: AlertDialog? = null

    /**
     * A null activity returns without doing anything, and a user without a token gets only a
     * toast.
     */
    fun present(activity: Activity?, userRating: Int?) {
        if (activity == null) return

        if (!tokenProvider.hasToken) {
            Toast.makeText(
                activity,
                R.string.booklibraryui_detail_rate_not_logged_in,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val binding = BooklibraryuiRateBookBinding.inflate(LayoutInflater.from(activity), null, false)

        val resources = activity.resources

        // With no earlier rating, the bar keeps the default value from its layout.
        if (userRating != null) {
            binding.booklibraryuiRateBookRating.rating = userRating.toFloat()
        }

        val builder = AlertDialog.Builder(activity)
        builder.setView(binding.root)
        builder.setPositiveButton(resources.getString(R.string.booklibraryui_detail_rate_book_send)) { _, _ ->
            // Handled by the click listener set after show(), so that the dialog
            // doesn't close immediately
        }

        builder.setNegativeButton(resources.getString(R.string.booklibraryui_delete_books_alert_cancel)) { _, _ -> }
        // `AlertDialog` creates its buttons only when shown, so the listener and the enable check
        // below must come after `show()`, or `getButton` returns null.
        dialog = builder.show()
        // Replacing the listener stops the built-in dismiss on click, so the dialog stays open
        // while the request runs.
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            sendRating(binding)
        }
        checkIfRatingCanBeSent(binding)
        binding.booklibraryuiRateBookRating.setOnRatingBarChangeListener { _, _, _ ->
            checkIfRatingCanBeSent(binding)
        }
    }

    /**
     * Locks the bar and the send button, and shows the spinner, so that no second send starts
     * while one is running.
     */
    private fun sendRating(binding: BooklibraryuiRateBookBinding) {
        binding.booklibraryuiRateBookSpinner.isVisible = true
        binding.booklibraryuiRateBookRating.isEnabled = false
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false

        // Any fractional part of the bar value is dropped, so 3.5 is sent as 3.
        val rating = binding.booklibraryuiRateBookRating.rating.toInt()

        ratingsProvider.postRating(metadata.guids(), rating)
            .doFinally {
                // Runs after both success and error; `isInvisible` hides the spinner but keeps its
                // layout space.
                binding.booklibraryuiRateBookSpinner.isInvisible = true
            }.subscribeBy(error@{
                dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = true
                binding.booklibraryuiRateBookRating.isEnabled = true
                Toast.makeText(
                    binding.root.context,
                    R.string.booklibraryui_detail_rate_book_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }, {
                // The logged review value is the same truncated integer that was posted.
                bookEventLogger?.logEvent(
                    "Did review book",
                    metadata.guid,
                    null,
                    mapOf("BookReview" to rating.toString())
                )
                dialog?.dismiss()
                dialog = null
            })
    }

    /**
     * If the resource minimum is 1, a bar at 0 leaves send disabled and a bar at 1 or more enables
     * it.
     */
    private fun checkIfRatingCanBeSent(binding: BooklibraryuiRateBookBinding) {
        val minimum =
            binding.root.resources.getInteger(R.integer.booklibraryui_book_rating_minimum)
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled =
            binding.booklibraryuiRateBookRating.rating >= minimum
    }
}
