package fi.selbenix.common.ui.tabbar

/**
 * Whether the library's tab view is on screen.
 */
object LibraryVisibilityTracker {
    @Volatile
    var isLibraryVisible: Boolean = false
}
