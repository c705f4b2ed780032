/*
 * Builds the action bar content for each navigation destination by reusing or inflating a title or
 * playlist layout inside the given action bar view, and reports back-button taps as a stream.
 * actionBar picks a layout by destination id. Each private setter binds an existing copy or
 * inflates a new one, then hands its back button to setBackButtonVisibility, which wires clicks
 * into buttonClickSubject, the source behind onButtonClicked. context and layoutInflater are
 * shared by all setters and cleared by onDestroyView; after that the setters inflate nothing and
 * titles read from context become null. actionBar returns null for every destination.
 */
package fi.selbenix.booksappui.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible

import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarPlaylistBinding
import fi.selbenix.booksappui.CrashReportingUtils
import fi.selbenix.booksappui.databinding.ActionBarTitleDefaultBinding
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

/**
 * Controller for Action bar view.
 */
class ActionBarController(context: Context) :
    ActionBarProvider {
    private var context: Context? = context
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    /**
     * A PublishSubject gives subscribers only the clicks that happen after they subscribe, and
     * every wired back button pushes Back into it.
     */
    private val buttonClickSubject = PublishSubject.create<ActionBarProvider.ButtonClick>()
    override val onButtonClicked: Observable<ActionBarProvider.ButtonClick> = buttonClickSubject

    override fun actionBar(
        id: Int?,
        title: String?,
        actionBarContainerView: ViewGroup,
        actionBarView: ViewGroup
    ): Single<ActionBarProvider.ExtraContents>? {
        // The featured and search ids build nothing, but the container background below is still
        // set for them.
        when (id) {
            R.id.booklibraryui_navigation_playlist -> {
                setPlaylistView(actionBarContainerView, actionBarView)
            }
            R.id.booklibraryui_navigation_library -> {
                setLibraryTitleView(actionBarView)
            }
            R.id.booklibraryui_navigation_add_to_playlist -> setTitleView(
                actionBarContainerView,
                actionBarView,
                title,
                backButtonCapacity = true
            )
            R.id.booklibraryui_navigation_podcast -> {
                setTitleView(
                    actionBarContainerView,
                    actionBarView,
                    title,
                    backButtonCapacity = true,
                    transparentActionBar = true
                )
            }
            R.id.booklibraryui_navigation_all_books -> {
                setTitleView(
                    actionBarContainerView,
                    actionBarView,
                    context?.getString(R.string.booklibraryui_title_all_books)
                )
            }
            fi.selbenix.booksappui.R.id.booksappui_navigation_settings -> {
                setTitleView(actionBarContainerView, actionBarView, title)
            }
            R.id.booklibraryui_navigation_music -> {
                setTitleView(
                    actionBarContainerView, actionBarView,
                    context?.getString(R.string.booklibraryui_title_music)
                )
            }
            R.id.booklibraryui_navigation_podcasts -> {
                setTitleView(
                    actionBarContainerView, actionBarView,
                    context?.getString(R.string.booklibraryui_title_podcasts)
                )
            }
            R.id.booklibraryui_navigation_featured -> {
                // Featured fragment don't show action bar
            }
            R.id.booklibraryui_navigation_search -> {
                // Search view don't show action bar
            }
            else -> {
                // A detail view needs both a null title and an id that is null or 0. For example,
                // id 0 with title "Book" gives an opaque bar whose back context is "Book". A null
                // id with no title gives a transparent bar with the right menu button and the back
                // context "detail view".
                val anyDetailView = (title == null && (id == null || id == 0))

                setTitleView(
                    actionBarContainerView,
                    actionBarView,
                    title,
                    backButtonCapacity = true,
                    backContextInfo = if (anyDetailView) "detail view" else title,
                    transparentActionBar = anyDetailView,
                    showActionMenuButton = anyDetailView
                )
            }
        }

        // This runs after every branch, including featured and search.
        actionBarContainerView.setBackgroundColor(ColorProvider.defaultActionBarBackgroundColor)
        return null
    }

    override fun onDestroyView() {
        context = null
        layoutInflater = null
    }

    private fun setTitleView(
        actionBarContainerView: ViewGroup,
        actionBar: ViewGroup,
        title: String?,
        backButtonCapacity: Boolean = false,
        backContextInfo: String? = null,
        transparentActionBar: Boolean = false,
        showActionMenuButton: Boolean = false
    ) {
        // Without an inflater, which is the state after onDestroyView, nothing is bound and the
        // back button is left unwired.
        val safeLayoutInflater = layoutInflater ?: return
        // Looking up actionBarContent first reuses a title layout that is already in the bar, so
        // repeated calls do not stack copies. A new layout is inflated and attached only when none
        // is found.
        val binding = actionBar.findViewById<View>(fi.selbenix.booksappui.R.id.actionBarContent)?.let {
            ActionBarTitleDefaultBinding.bind(it)
        } ?: ActionBarTitleDefaultBinding.inflate(safeLayoutInflater, actionBar, true)

        val topBox = binding.titleDefaultTitle
        topBox.text = title

        if (transparentActionBar) {
            binding.actionBarContent.setBackgroundColor(Color.TRANSPARENT)
            actionBarContainerView.elevation = 1f

            if (showActionMenuButton) {
                binding.booklibraryuiActionBarRightButton.isVisible = true
            }
        }

        val backButton = binding.backButton
        setBackButtonVisibility(
            backButton = backButton,
            isVisible = backButtonCapacity,
            backContextInfo
        )
    }

    private fun setLibraryTitleView(actionBar: ViewGroup) {
        // This does nothing once onDestroyView has cleared the inflater.
        layoutInflater?.inflate(fi.selbenix.booksappui.R.layout.action_bar_library, actionBar)
    }

    private fun setPlaylistView(actionBarContainerView: ViewGroup, actionBar: ViewGroup) {
        val safeLayoutInflater = layoutInflater ?: return
        // This follows the same reuse-or-inflate pattern as setTitleView, keyed on the playlist
        // layout's root id.
        val binding = actionBar.findViewById<View>(R.id.booklibrary_action_bar_playlist)?.let {
            BooklibraryuiActionBarPlaylistBinding.bind(it)
        } ?: BooklibraryuiActionBarPlaylistBinding.inflate(safeLayoutInflater, actionBar, true)

        actionBarContainerView.elevation = 1f

        // The title view is looked up by id and may be missing, hence the safe call. When found,
        // its text is cleared so the playlist bar shows no title.
        val topBox = binding.root.findViewById<TextView>(R.id.booklibrary_action_bar_title)
        topBox?.text = null

        val backButton = binding.backButton
        setBackButtonVisibility(
            backButton = backButton,
            isVisible = true,
            backContextInfo = "playlist view"
        )
    }

    @Suppress("SameParameterValue")
    private fun setBackButtonVisibility(
        backButton: View,
        isVisible: Boolean,
        backContextInfo: String?
    ) {
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        backButton.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE

        // A hidden button keeps any listener it already had. A shown button gets a new listener
        // that replaces the old one, records backContextInfo as a crash-report extra when it is
        // non-null, and then emits Back.
        if (isVisible) {
            backButton.setOnClickListener {
                if (backContextInfo != null) {
                    CrashReportingUtils.setExtra("back button context", backContextInfo)
                }
                buttonClickSubject.onNext(ActionBarProvider.ButtonClick.Back)
            }
        }
    }
}
