/*
 * Fills the custom action bar for the library screens and relays its back-button taps to
 * subscribers. `actionBar` picks one of three title layouts from the tab id: playlist, default
 * with a back button, or featured with a search button. It inflates that layout into the
 * container's custom action bar view. The featured and default paths also toggle the top tab bar
 * and its padding through `setTopActionBarVisibility`, which notifies the navigation delegate.
 * `onDestroyView` clears the context, tab bar and inflater. After that, every inflating path
 * returns early, so the controller must not be reused once the view is gone.
 */
package fi.selbenix.booklibraryui.controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView

import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookLibraryUiConfiguration
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarPlaylistBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarTitleDefaultBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarTitleFeaturedBinding
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.booklibraryui.fragments.SearchFragment
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class ActionBarController internal constructor(
    context: Context,
    topTabBar: ViewGroup?,
    uiConfiguration: BookLibraryUiConfiguration?,
    private val hideTopTabBar: Boolean,
    private val bookLibraryController: BookLibraryController,
) : ActionBarProvider {
    /**
     * These are nullable and mutable so that `onDestroyView` can release them.
     */
    private var uiConfiguration: BookLibraryUiConfiguration?
    private var context: Context?
    private val buttonClickSubject = PublishSubject.create<ActionBarProvider.ButtonClick>()
    /**
     * Exposed as a plain Observable so that outside code can subscribe but cannot emit.
     */
    override val onButtonClicked: Observable<ActionBarProvider.ButtonClick> = buttonClickSubject
    private var topTabBar: ViewGroup?
    private var layoutInflater: LayoutInflater?

    init {
        this.context = context
        layoutInflater = LayoutInflater.from(context)
        this.topTabBar = topTabBar
        this.uiConfiguration = uiConfiguration
    }

    override fun actionBar(
        tabId: Int?,
        title: String?,
        actionBarContainerView: ViewGroup,
        actionBarView: ViewGroup,
    ): Single<ActionBarProvider.ExtraContents>? {
        // A null, zero or negative tab id falls through to the plain default title.
        if (tabId != null && tabId > 0) {
            if (tabId == R.id.booklibraryui_navigation_playlist) {
                setPlaylistActionBar(actionBarContainerView, title)
            } else if (tabId == R.id.booklibraryui_navigation_add_to_playlist) {
                // The add-to-playlist screen shows the default title with a back button rather
                // than a featured bar.
                setDefaultTitleView(actionBarContainerView, title)
            } else {
                setActionBar(actionBarContainerView, Tab.fromId(tabId))
            }
        } else {
            setDefaultTitleView(actionBarContainerView, title)
        }
        // The background is set on every branch, including ones that returned early without
        // inflating. The null return means no extra contents.
        actionBarContainerView.setBackgroundColor(ColorProvider.defaultActionBarBackgroundColor)
        return null
    }

    /**
     * After this, `layoutInflater` is null, so any further `actionBar` call inflates nothing.
     */
    override fun onDestroyView() {
        context = null
        topTabBar = null
        layoutInflater = null
    }

    private fun setActionBar(actionBarContainerView: ViewGroup, tab: Tab) {
        // Tabs the controller knows about get the featured bar. For other tabs, a missing
        // `identifierInfo` means nothing is inflated.
        if (bookLibraryController.hasTab(tab)) {
            setFeaturedTitleView(actionBarContainerView, tab)
        } else {
            tab.identifierInfo?.let {
                // A null context after `onDestroyView` passes a null title, but the early return
                // in `setDefaultTitleView` stops it first anyway.
                setDefaultTitleView(actionBarContainerView, context?.getString(it.titleId))
            }
        }
    }

    private fun setFeaturedTitleView(actionBarContainer: ViewGroup, tab: Tab) {
        val layoutInflater = layoutInflater ?: return
        val actionBar = actionBarContainer.findViewById<ViewGroup>(R.id.booklibraryui_custom_action_bar)
        // With attachToParent true, the inflated title is added as a child of the custom action
        // bar view.
        val actionBarTitleFeatured = BooklibraryuiActionBarTitleFeaturedBinding.inflate(layoutInflater, actionBar, true)
        // Compared by identity. When the tab is not current, neither the visibility nor the
        // delegate is touched.
        if (bookLibraryController.currentTab === tab) {
            setTopActionBarVisibility(actionBarContainer, VISIBLE)
        }
        // The configured top-level title overrides the layout's text only when it is non-null and
        // the title root is a TextView.
        uiConfiguration?.topLevelTitle?.let {
            (actionBarTitleFeatured.booklibraryuiActionBarTitle.root as? TextView)?.text = it
        }
        val searchButton = actionBarContainer.findViewById<View>(R.id.booklibraryui_search_button)
        searchButton.setOnClickListener {
            val fragment = Tab.SEARCH.fragment()
            // The keyboard flag is set before the fragment is opened, and only when the fragment
            // is a SearchFragment.
            if (fragment is SearchFragment) {
                fragment.setShowKeyboardOnResume()
            }
            bookLibraryController.openFragmentInCurrentTab(fragment as ActionBarUpdatingFragment)
        }
    }

    private fun setDefaultTitleView(actionBarContainer: ViewGroup, title: String?) {
        val layoutInflater = layoutInflater ?: return
        val actionBar = actionBarContainer.findViewById<ViewGroup>(R.id.booklibraryui_custom_action_bar)
        val actionBarTitleDefault = BooklibraryuiActionBarTitleDefaultBinding.inflate(layoutInflater, actionBar, true)
        (actionBarTitleDefault.booklibraryuiActionBarTitle.root as? TextView)?.text = title
        // The default and playlist layouts both show a back button and hide the top tab bar.
        setBackButtonVisibility(actionBar, true)
        setTopActionBarVisibility(actionBarContainer, GONE)
    }

    private fun setTopActionBarVisibility(actionBarContainer: ViewGroup, visibility: Int) {
        // For example, with hideTopTabBar true and VISIBLE requested, the padding and the tab bar
        // both become GONE.
        val actualVisibility = if (hideTopTabBar) GONE else visibility
        actionBarContainer.findViewById<View>(R.id.booklibraryui_top_tab_bar_padding).visibility = actualVisibility
        topTabBar?.visibility = actualVisibility
        // The delegate is told about the requested visibility, even when the tab bar is kept hidden
        (Provider.navigationDelegate)?.let {
            // Both GONE and INVISIBLE count as leaving the top level.
            if (visibility == VISIBLE) {
                it.onDidNavigateToLibraryTabTopLevel()
            } else {
                it.onDidNavigateFromLibraryTabTopLevel()
            }
        }
    }

    private fun setBackButtonVisibility(actionBar: ViewGroup, isVisible: Boolean) {
        val backButton = actionBar.findViewById<View>(R.id.backButton)
        // INVISIBLE keeps the button's layout space, whereas GONE would drop it. When isVisible is
        // false, no listener is set and any earlier one stays attached.
        backButton.visibility = if (isVisible) VISIBLE else INVISIBLE
        if (isVisible) {
            // PublishSubject delivers the Back event only to subscribers present at the time of
            // the tap.
            backButton.setOnClickListener { buttonClickSubject.onNext(ActionBarProvider.ButtonClick.Back) }
        }
    }

    private fun setPlaylistActionBar(actionBarContainer: ViewGroup, title: String?) {
        val layoutInflater = layoutInflater ?: return
        val actionBar = actionBarContainer.findViewById<ViewGroup>(R.id.booklibraryui_custom_action_bar)
        // The playlist binding exposes its title as `booklibraryActionBarTitle`, unlike the other
        // two layouts.
        val actionBarTitlePlayList = BooklibraryuiActionBarPlaylistBinding.inflate(layoutInflater, actionBar, true)
        (actionBarTitlePlayList.booklibraryActionBarTitle.root as? TextView)?.text = title
        setBackButtonVisibility(actionBar, true)
        setTopActionBarVisibility(actionBarContainer, GONE)
    }
}
