/*
 * Puts an inflated overlay view on top of a container and later fades it away. The constructor
 * inflates the overlay once and shows it immediately. The isVisible flag guards showOverlay and
 * removeOverlay, so a repeated call is only logged. removeOverlay starts a 500 ms fade to
 * transparent and detaches the view when the fade ends. showOverlay cancels any running fade and
 * restores full opacity.
 */
package fi.selbenix.booksappui.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import androidx.annotation.LayoutRes

import fi.selbenix.common.Log

class LaunchOverlayController(
    activity: Activity,
    @LayoutRes
    layout: Int,
    private val containerView: ViewGroup,

    // Use when you want to hide the view, that is behind the layout
    private val hideContainerView: Boolean = false
) {

    /**
     * The overlay is inflated with no parent, so showOverlay is what attaches it to the container.
     */
    private val launchOverlay: View = LayoutInflater.from(activity).inflate(layout, null)
    private var animation: ViewPropertyAnimator? = null
    private var isVisible: Boolean = false

    init {
        showOverlay()
    }

    fun showOverlay() {
        if (isVisible) {
            Log.debug { "already visible" }
            return
        }

        isVisible = true
        animation?.cancel()
        animation = null

        launchOverlay.alpha = 1f

        // Adding only when there is no parent avoids attaching the same view twice, which Android
        // rejects with an exception.
        if (launchOverlay.parent == null) {
            containerView.addView(launchOverlay)
        }

        // With hideContainerView, the container is visible only while the overlay is up and is set
        // INVISIBLE once the fade ends.
        if (hideContainerView) {
            containerView.visibility = View.VISIBLE
        }
    }

    fun removeOverlay() {
        if (!isVisible) {
            Log.debug { "not visible" }
            return
        }

        isVisible = false

        animation = launchOverlay.animate()
            .setDuration(500)
            .alpha(0F)
            .setListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Clearing the field means a later showOverlay finds no fade left to
                        // cancel.
                        this@LaunchOverlayController.animation = null
                        containerView.removeView(launchOverlay)
                        if (hideContainerView) {
                            containerView.visibility = View.INVISIBLE
                        }
                    }
                }
            )
    }
}
