package fi.selbenix.common.ui.tabbar

/**
 * A fragment in a tab that hears when its tab is shown or hidden.
 */
interface TabVisibility {
    fun onTabVisibilityChanged(isVisible: Boolean)
}
