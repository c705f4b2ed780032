/*
 * Gives each tab its own child fragment manager. The root fragment sits in a full-size
 * FrameLayout, and each opened screen replaces it on the child back stack, so Back and popToRoot
 * undo opens inside one tab only. TabBarController creates these fragments and finds the shown one
 * as the one that is added and not hidden.
 */
package fi.selbenix.common.ui.tabbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fi.selbenix.common.R

/**
 * Holds one tab's screens: the tab's root fragment and what was opened on top of it, as a back
 * stack of its own.
 */
class TabFragment : Fragment() {
    /**
     * Not kept across re-creation; a restored TabFragment already has its child, so none is needed
     * then.
     */
    internal var rootFragmentProvider: (() -> Fragment)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply {
            id = R.id.richiecommon_tab_content
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val provider = rootFragmentProvider
        // Adds the root only to an empty container, so a restored or re-created view gets no
        // second copy.
        if (childFragmentManager.findFragmentById(R.id.richiecommon_tab_content) == null && provider != null) {
            childFragmentManager.beginTransaction()
                .add(R.id.richiecommon_tab_content, provider())
                .commitNow()
        }
    }

    internal fun open(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.richiecommon_tab_content, fragment)
            .addToBackStack(null)
            .commit()
    }

    internal fun popToRoot() {
        if (childFragmentManager.backStackEntryCount > 0) {
            val first = childFragmentManager.getBackStackEntryAt(0)
            // Popping inclusively from the first entry undoes every open at once, for example
            // three opened screens, leaving the root, which was never on the back stack.
            childFragmentManager.popBackStack(first.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    internal fun popOne(): Boolean {
        // Zero entries means the root is shown.
        if (childFragmentManager.backStackEntryCount == 0) return false
        childFragmentManager.popBackStack()
        return true
    }

    internal fun setTabVisible(isVisible: Boolean) {
        if (!isAdded) return
        // Only direct children that implement TabVisibility hear of it.
        childFragmentManager.fragments.forEach { (it as? TabVisibility)?.onTabVisibilityChanged(isVisible) }
    }

    companion object {
        /**
         * Goes back one screen in the shown tab. False when that tab is at its root, so Back is
         * left to the activity.
         */
        fun handleBackPressed(fm: FragmentManager): Boolean {
            val shown = fm.fragments.filterIsInstance<TabFragment>().firstOrNull { it.isAdded && !it.isHidden }
            return shown?.popOne() ?: false
        }
    }
}
