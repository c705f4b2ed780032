/*
 * Shows the Play in-app review prompt in two asynchronous steps. The first step asks the review
 * manager for a ReviewInfo. Only if that succeeds is the review flow launched with it. A failed
 * request is logged at debug level, together with its exception when there is one, and no prompt
 * is shown.
 */
package fi.selbenix.booksappui

import android.app.Activity

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

import fi.selbenix.common.Log

fun requestReviewPrompt(activity: Activity) {
    val reviewManager = ReviewManagerFactory.create(activity)
    val flow = reviewManager.requestReviewFlow()
    flow.addOnCompleteListener { requestTask ->
        if (requestTask.isSuccessful) {
            val reviewInfo = requestTask.result!!
            launchReviewFlow(reviewManager, activity, reviewInfo)
        } else {
            Log.debug("Could not show review prompt")
            requestTask.exception?.let { Log.debug(it) }
        }
    }
}

private fun launchReviewFlow(
    reviewManager: ReviewManager,
    activity: Activity,
    reviewInfo: ReviewInfo,
) {
    val resultTask = reviewManager.launchReviewFlow(activity, reviewInfo)
    // Only logs; the result task is not inspected further.
    resultTask.addOnCompleteListener {
        Log.debug("Review flow completed")
    }
}
