/*
 * Refreshes the settings button in a featured header. The button is tinted with the accent color
 * when a login-state provider reports a logged-in user, and the tint is cleared otherwise. Taps
 * are forwarded to ActionListener.
 */
package fi.selbenix.booksappui

import android.view.View
import android.widget.ImageButton

import fi.selbenix.booklibraryui.FeaturedHeaderViewUpdater
import fi.selbenix.booklibraryui.R
import fi.selbenix.booksappui.entitlements.LoginStateProvider
import fi.selbenix.common.extensions.setTintColorFromResource
import fi.selbenix.common.promise.ProviderSingleWrapper

class FeaturedHeaderViewUpdaterImpl(
    private val signInStateProvider: ProviderSingleWrapper<LoginStateProvider>?,
    private val actionListener: ActionListener,
) : FeaturedHeaderViewUpdater {
    interface ActionListener {
        fun onSettingsButtonPressed()
    }

    override fun updateView(view: View) {
        // Headers without this button are left untouched.
        val settingsButton: ImageButton = view.findViewById(R.id.booklibraryuiSettingsButton) ?: return

        // A missing wrapper or a null result counts as logged out.
        val loginStateProvider = signInStateProvider?.get()
        if (loginStateProvider != null && loginStateProvider.isLoggedIn) {
            settingsButton.setTintColorFromResource(R.color.booklibraryuiColorAccent)
        } else {
            settingsButton.setTintColorFromResource(null)
        }

        // Set again on each update, replacing any earlier listener.
        settingsButton.setOnClickListener { actionListener.onSettingsButtonPressed() }
    }
}
