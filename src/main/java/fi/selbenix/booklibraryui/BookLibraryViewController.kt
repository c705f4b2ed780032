/*
 * Builds and runs the book library screen. It inflates the main layout into the given container,
 * keeps one of the top or bottom tab bars, and sets up the action bar, the tab controller and, if
 * enabled, a miniplayer. A listener on the shared ContentState calls updateViews, so the progress
 * and failure views follow the READY, WAITING and FAILED states. Back presses, tab switches and
 * item opening are passed on to the fragment manager, the tab controller or the activity.
 * onDestroyView must run when the view goes away; it clears every held reference, after which most
 * calls do nothing.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import fi.selbenix.booklibraryui.ContentState.State
import fi.selbenix.booklibraryui.controllers.ActionBarController
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMainLayoutBinding
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.Item
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Log
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.ui.tabbar.TabBarController
import fi.selbenix.common.ui.tabbar.TabFragment
import io.reactivex.disposables.CompositeDisposable

class BookLibraryViewController(
    bookLibraryController: BookLibraryController,
    activity: Activity,
    containerView: ViewGroup,
    private var fragmentManager: FragmentManager?,
    tabBarType: TabBarType = TabBarType.TOP,
    tabs: List<ITab>,
    initialTab: ITab,
    val uiConfiguration: BookLibraryUiConfiguration?,
    tabSelectionListener: TabBarController.TabSelectionListener,
    contentState: ContentState,
    actionBarProvider: ActionBarProvider?,
    featuredHeaderViewUpdater: FeaturedHeaderViewUpdater?
) {
    /**
     * Nullable with a private setter so onDestroyView can drop the activity while callers can
     * still read it.
     */
    var activity: Activity? = activity
        private set
    var featuredHeaderViewUpdater: FeaturedHeaderViewUpdater? = featuredHeaderViewUpdater
        private set
    var contentState: ContentState? = contentState
        private set

    /**
     * Kept in a field so the same lambda instance can be removed in onDestroyView; it ignores the
     * passed state because updateViews reads contentState itself.
     */
    private val contentUpdateListener = { _: ContentState.State ->
        updateViews()
    }
    /**
     * Holds the back-button subscription of the default action bar only.
     */
    private val disposeBag = CompositeDisposable()
    private var binding: BooklibraryuiMainLayoutBinding?

    var tabBarController: TabBarController?
        private set
    var actionBarProvider: ActionBarProvider?
        private set
    var miniplayerController: MiniplayerController?
        private set

    init {
        val layoutInflater = activity.layoutInflater
        binding = BooklibraryuiMainLayoutBinding.inflate(layoutInflater, containerView, true)
        // Only the bar matching tabBarType is kept and the other is hidden, so with TOP,
        // bottomTabBar is null, and with BOTTOM, topTabBar is null.
        val bottomTabBar =
            if (tabBarType == TabBarType.BOTTOM) {
                binding!!.booklibraryuiTopTabBar.visibility = View.GONE
                binding!!.booklibraryuiBottomTabBar
            } else {
                null
            }
        val topTabBar =
            if (tabBarType == TabBarType.TOP) {
                binding!!.booklibraryuiBottomTabBar.visibility = View.GONE
                binding!!.booklibraryuiTopTabBar
            } else {
                null
            }
        // With zero or one tab, the chosen bar is hidden as well, and the same flag is passed to
        // the default action bar.
        val skipTabs = tabs.size <= 1
        if (skipTabs) {
            bottomTabBar?.visibility = View.GONE
            topTabBar?.visibility = View.GONE
        }

        // A provider supplied by the caller is used unchanged and gets no back-button
        // subscription; only the default controller is wired to activity.onBackPressed.
        this.actionBarProvider = actionBarProvider ?: run {
            val controller = ActionBarController(
                activity,
                topTabBar,
                uiConfiguration,
                skipTabs,
                bookLibraryController
            )
            // The default action bar's back button acts as the system back button
            controller.onButtonClicked
                .filter { it is ActionBarProvider.ButtonClick.Back }
                .subscribeBy { activity.onBackPressed() }.disposeIn(disposeBag)
            controller
        }
        // Tab fragments are placed in booklibraryui_content_view, and a boolean resource decides
        // whether the tab bar shows labels.
        tabBarController =
            TabBarController(
                activity,
                this.fragmentManager,
                bottomTabBar,
                topTabBar,
                R.id.booklibraryui_content_view,
                tabs,
                initialTab,
                tabSelectionListener,
                activity.resources.getBoolean(R.bool.booklibraryui_bottom_tab_bar_show_labels)
            )
        // A boolean resource decides this; when it is false, miniplayerController stays null.
        miniplayerController =
            if (activity.resources.getBoolean(R.bool.booklibraryui_miniplayer_enabled)) {
                MiniplayerController(binding!!.booklibraryuiMiniplayer)
            } else {
                null
            }

        // The listener is registered only after every view exists, and updateViews then applies
        // the current state once without waiting for a change.
        this.contentState?.addListener(contentUpdateListener)

        updateViews()
    }

    internal val currentTab: ITab?
        get() = tabBarController?.currentTab

    /**
     * Child controllers are destroyed before their references are cleared, and the listener is
     * removed before contentState is nulled. A disposed CompositeDisposable cannot be reused, so
     * this instance should not be used again afterwards.
     */
    fun onDestroyView() {
        tabBarController?.onDestroyView()
        tabBarController = null
        actionBarProvider?.onDestroyView()
        actionBarProvider = null
        fragmentManager = null
        binding = null
        miniplayerController = null
        activity = null
        featuredHeaderViewUpdater = null

        this.contentState?.removeListener(contentUpdateListener)
        contentState = null

        disposeBag.dispose()
    }

    fun verifyStateAfterActivityRestore() {
        tabBarController?.checkTabBarState()
    }

    fun resetViewState() {
        tabBarController?.popAllTabsToRoot()
    }

    /**
     * Returns false once fragmentManager has been cleared, leaving the caller to handle the back
     * press.
     */
    fun handleBackPressed(): Boolean {
        return fragmentManager?.let { TabFragment.handleBackPressed(it) } ?: false
    }

    fun hasTab(tab: Tab): Boolean {
        return tabBarController?.hasTab(tab) ?: false
    }

    fun openTab(tab: Tab) {
        tabBarController?.switchToTab(tab)
    }

    fun openAudioPlayerWithItemGuid(item: Item?) {
        // Does nothing after onDestroyView. An entry whose audiobookIntent is null is skipped, and
        // a playlist opens through the store's callback.
        val activity = activity ?: return

        if (item is BookLibraryEntry) {
            val intent = item.audiobookIntent(activity)
            if (intent != null) {
                activity.startActivity(intent)
            }
        } else if (item is PlaylistResponse) {
            Provider.playlistStore.get {
                it.value?.openPlaylist(activity, item.guid, false)
            }
        } else {
            // Reached for null and for any other item type, which are only logged.
            Log.warn { "Item is null" }
        }
    }

    fun updateViews() {
        // A null contentState, for example after onDestroyView, leaves the views as they are.
        when (contentState?.state) {
            State.READY -> {
                hideContentLoadingViews()
            }

            State.FAILED -> {
                this.binding?.booklibraryuiWaitingForContentProgress?.visibility = View.GONE
                this.binding?.booklibraryuiContentLoadingFailed?.visibility = View.VISIBLE
            }

            State.WAITING -> {
                this.binding?.booklibraryuiWaitingForContentProgress?.visibility = View.VISIBLE
                this.binding?.booklibraryuiContentLoadingFailed?.visibility = View.GONE
            }

            else -> {} // null
        }
    }

    private fun hideContentLoadingViews() {
        this.binding?.booklibraryuiWaitingForContentProgress?.visibility = View.GONE
        this.binding?.booklibraryuiContentLoadingFailed?.visibility = View.GONE
    }
}
