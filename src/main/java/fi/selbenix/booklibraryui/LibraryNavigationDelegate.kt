package fi.selbenix.booklibraryui

/**
 * Tells the host when the user reaches or leaves the top level of a library tab.
 */
interface LibraryNavigationDelegate {
    fun onDidNavigateToLibraryTabTopLevel()
    fun onDidNavigateFromLibraryTabTopLevel()
}
