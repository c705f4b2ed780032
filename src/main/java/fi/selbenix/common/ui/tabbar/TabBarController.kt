/*
 * Keeps a set of tabs, each shown through its own TabFragment in the container, in step with an
 * optional bottom bar and an optional top bar. Taps in either bar and switchToTab all go through
 * select, which hides the previous TabFragment, shows or creates the next one, then marks both
 * bars. Tabs are found by fragment tag, so after re-creation checkTabBarState picks up the tab
 * still shown. After onDestroyView nothing switches.
 */
package fi.selbenix.common.ui.tabbar

import android.app.Activity
import android.view.Menu
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.google.android.material.tabs.TabLayout

/**
 * Shows one tab at a time in the container, from a bottom or a top tab bar. Each tab keeps its own
 * back stack in a TabFragment, kept (hidden) while another tab is shown.
 */
class TabBarController(
    activity: Activity,
    private var fragmentManager: FragmentManager?,
    private var bottomTabBar: BottomNavigationView?,
    private var topTabBar: TabLayout?,
    @IdRes private val containerId: Int,
    private val tabs: List<ITab>,
    initialTab: ITab,
    private var listener: TabSelectionListener?,
    showLabels: Boolean,
) {
    interface TabSelectionListener {
        fun onTabSelected(activity: Activity, tab: ITab)
    }

    private var activity: Activity? = activity
    /**
     * Set while updateBars changes the selection in code, so the bar listeners it fires do not
     * call select again.
     */
    private var updatingBars = false

    var currentTab: ITab? = null
        private set

    init {
        bottomTabBar?.let { bar ->
            bar.menu.clear()
            tabs.forEachIndexed { index, tab ->
                val item = bar.menu.add(Menu.NONE, tab.id, index, tab.identifierInfo?.titleId ?: 0)
                tab.identifierInfo?.iconId?.takeIf { it != 0 }?.let { item.setIcon(it) }
            }
            bar.labelVisibilityMode = if (showLabels) LabelVisibilityMode.LABEL_VISIBILITY_LABELED else LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED
            bar.setOnItemSelectedListener { item ->
                tabs.firstOrNull { it.id == item.itemId }?.let { if (!updatingBars) select(it) }
                true
            }
        }
        topTabBar?.let { bar ->
            bar.removeAllTabs()
            tabs.forEach { tab ->
                val title = tab.identifierInfo?.titleId?.takeIf { it != 0 }?.let { activity.getString(it) }
                // Like the menu items, each TabLayout tab carries the tab id.
                bar.addTab(bar.newTab().setText(title).setId(tab.id))
            }
            bar.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(selected: TabLayout.Tab) {
                    tabs.firstOrNull { it.id == selected.id }?.let { if (!updatingBars) select(it) }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) = Unit

                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
        }
        // Runs first so that a tab restored by the fragment manager is kept instead of being
        // replaced by initialTab.
        checkTabBarState()
        if (currentTab == null) {
            switchToTab(initialTab)
        }
    }

    fun hasTab(tab: ITab): Boolean = tabs.contains(tab)

    /**
     * Shows tab with the screens it had; the selection listener hears of it.
     */
    fun switchToTab(tab: ITab) {
        if (!hasTab(tab)) return
        select(tab)
    }

    /**
     * Opens fragment on top of the shown tab's screens.
     */
    fun openFragment(fragment: Fragment) {
        currentTab?.let { tabFragment(it)?.open(fragment) }
    }

    fun popAllTabsToRoot() {
        tabs.forEach { tabFragment(it)?.popToRoot() }
    }

    /**
     * After the activity was re-created: finds the tab that is shown and marks it in the bars.
     */
    fun checkTabBarState() {
        val manager = fragmentManager ?: return
        val shown = tabs.firstOrNull { tab ->
            (manager.findFragmentByTag(tag(tab)) as? TabFragment)?.let { it.isAdded && !it.isHidden } == true
        }
        // When no TabFragment is shown, currentTab is left as it was.
        if (shown != null) {
            currentTab = shown
            updateBars(shown)
        }
    }

    fun onDestroyView() {
        bottomTabBar?.setOnItemSelectedListener(null)
        topTabBar?.clearOnTabSelectedListeners()
        bottomTabBar = null
        topTabBar = null
        fragmentManager = null
        // Nulling these lets the views and activity go; select then returns at once because
        // fragmentManager is null.
        listener = null
        activity = null
    }

    private fun select(tab: ITab) {
        val manager = fragmentManager ?: return
        val previous = currentTab
        // Reselecting the shown tab skips the transaction but still syncs the bars and calls the
        // listener.
        if (previous != tab) {
            val transaction = manager.beginTransaction()
            previous?.let { tabFragment(it) }?.let {
                it.setTabVisible(false)
                transaction.hide(it)
            }
            val existing = tabFragment(tab)
            if (existing != null) {
                transaction.show(existing)
            } else {
                // A tab's TabFragment is made on its first visit, and its root fragment is built
                // only when that fragment's view is created.
                val created = TabFragment().apply { rootFragmentProvider = { tab.fragment() } }
                transaction.add(containerId, created, tag(tab))
            }
            // Committed now so that tabFragment(tab) finds it on the next lines; allowing state
            // loss lets a switch happen after the state was saved.
            transaction.commitNowAllowingStateLoss()
            currentTab = tab
            tabFragment(tab)?.setTabVisible(true)
        }
        updateBars(tab)
        activity?.let { listener?.onTabSelected(it, tab) }
    }

    private fun updateBars(tab: ITab) {
        updatingBars = true
        try {
            // Set only when it differs, so no needless selection event is fired.
            bottomTabBar?.let { if (it.selectedItemId != tab.id) it.selectedItemId = tab.id }
            topTabBar?.let { bar ->
                (0 until bar.tabCount).map { bar.getTabAt(it) }.firstOrNull { it?.id == tab.id }
                    ?.takeIf { !it.isSelected }?.select()
            }
        } finally {
            // Cleared in finally, so a throwing bar cannot leave selections blocked.
            updatingBars = false
        }
    }

    private fun tabFragment(tab: ITab): TabFragment? = fragmentManager?.findFragmentByTag(tag(tab)) as? TabFragment

    /**
     * Tags tie each tab to its fragment across re-creation; for example, id 3 gives tab_3, so two
     * tabs with one id would share a fragment.
     */
    private fun tag(tab: ITab): String = "tab_${tab.id}"
}
