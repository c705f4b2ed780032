package fi.selbenix.booklibraryui

import android.view.ViewGroup

import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding
import io.reactivex.Observable
import io.reactivex.Single

/**
 * This interface is used to replace the default app actionBar with a provided one.
 */
interface ActionBarProvider {
    /**
     * Return an event when some button of the actionBar was clicked.
     */
    val onButtonClicked: Observable<ButtonClick>

    /**
     * Event representation for clicks on actionBar buttons
     */
    sealed class ButtonClick {
        // Objects rather than classes, so a click carries no data and can be matched by identity;
        // each button kind has a single shared instance.
        object Back : ButtonClick()
        // Its meaning is up to the host app; this type only reports that the button was clicked.
        object BookActions : ButtonClick()
    }

    /**
     * Holds the miniplayer view and its config so they can be returned together.
     */
    class ExtraContents(
        val miniplayerView: BooklibraryuiMiniplayerBinding,
        val miniplayerConfig: MiniplayerController.Config
    )

    /**
     * You must return a view to show as an action bar.
     *
     * You will receive the id and title of the category rendered. This must be used
     * to show or hide buttons and title or maybe change styles of actionBar.
     *
     * You have to return the miniplayer binding and the miniplayerConfig, which is used
     * to bind the miniplayer.
     *
     * [actionBarContainerView] is the container the actionBar is placed in.
     */
    fun actionBar(
        id: Int?,
        title: String?,
        actionBarContainerView: ViewGroup,
        actionBarView: ViewGroup
    ): Single<ExtraContents>?

    /**
     * It's called before your actionBar will be destroyed. Implement this to stop any
     * animation you don't want to have weirdly cropped
     */
    fun onDestroyView()
}
