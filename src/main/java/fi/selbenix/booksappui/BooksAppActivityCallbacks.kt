/*
 * Supplies the library activity's tabs and, on creation, its view state providers.
 */
package fi.selbenix.booksappui

import android.app.Activity
import fi.selbenix.common.ui.tabbar.ITab

interface BooksAppActivityCallbacks {
    fun onCreate(activity: Activity): AppViewStateProviders?
    val tabs: List<ITab>
}
