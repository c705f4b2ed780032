/*
 * Supplies the app-specific parts of the books UI: the tab order, the library filter list, and a
 * featured header whose settings button opens a settings screen with a legal notices row. onCreate
 * also hands the activity to EntitlementsHelper, which later uses it to show the sign-in view.
 */
package fi.belraren.kirjat

import android.app.Activity
import android.content.Intent
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booksappui.AppViewStateProviders
import fi.selbenix.booksappui.BooksAppActivityCallbacks
import fi.selbenix.booksappui.BooksAppProvider
import fi.selbenix.booksappui.FeaturedHeaderViewUpdaterImpl
import fi.selbenix.booksappui.settings.ItemProvider
import fi.selbenix.booksappui.settings.OnClickMenuItem
import fi.selbenix.booksappui.settings.SettingsPresenter
import fi.selbenix.common.ui.tabbar.ITab

class ActivityCallbacks : BooksAppActivityCallbacks {
    /**
     * Builds a fresh list on each read, and the tab bar follows this order.
     */
    override val tabs: List<ITab>
        get() = listOf(
                Tab.FEATURED, Tab.LIBRARY, Tab.ALL_BOOKS, Tab.PODCASTS, Tab.SEARCH
        )

    override fun onCreate(activity: Activity): AppViewStateProviders {
        // Must run before any token request that shows the sign-in view, since EntitlementsHelper
        // keeps this activity in a lateinit field.
        EntitlementsHelper.configure(activity)
        val featuredHeaderViewUpdaterImpl = FeaturedHeaderViewUpdaterImpl(BooksAppProvider.loginStateProvider,
                object : FeaturedHeaderViewUpdaterImpl.ActionListener {
                    override fun onSettingsButtonPressed() {
                        // The account group gets a row that opens the legal notices.
                        SettingsPresenter.presentSettings(activity, object : ItemProvider {
                            override fun items() = listOf(OnClickMenuItem(R.drawable.settings_privacy_policy, activity.getString(R.string.legal_notices)) {
                                activity.startActivity(Intent(activity, LegalInformationActivity::class.java))
                            })
                        })
                    }
                })

        return AppViewStateProviders(
                featuredHeaderViewUpdaterImpl,
                listOf(
                        Filter.ALL, Filter.EBOOKS, Filter.AUDIOBOOKS, Filter.PODCASTS,
                        Filter.DOWNLOADED,Filter.COMPLETED
                )
        )
    }
}
