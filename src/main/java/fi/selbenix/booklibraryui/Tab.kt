/*
 * Defines the app's tabs and, through ITab, gives each one a navigation id, a new fragment, a
 * title string and an icon for the shared tab bar. fromId inverts the id getter, so the two tables
 * must stay in step. The exhaustive when blocks force a branch for each new constant, but fromId
 * does not, because its else branch throws. Each constant also carries mutable localInfo.
 */
package fi.selbenix.booklibraryui

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import fi.selbenix.booklibraryui.fragments.AllBooksFragment
import fi.selbenix.booklibraryui.fragments.CompositionFragment
import fi.selbenix.booklibraryui.fragments.LibraryFragment
import fi.selbenix.booklibraryui.fragments.SearchFragment
import fi.selbenix.common.ui.tabbar.ITab

enum class Tab : ITab {
    FEATURED,
    LIBRARY,
    PODCASTS,
    ALL_BOOKS,
    SEARCH,
    MUSIC;

    companion object {
        /**
         * Builds a new list on each access, and SEARCH and MUSIC are not in it.
         */
        val defaultTabs: List<Tab>
            get() = listOf(FEATURED, LIBRARY, PODCASTS, ALL_BOOKS)

        /**
         * Any id not in this table throws IllegalArgumentException, so callers must pass only ids
         * produced by the id getter.
         */
        internal fun fromId(@IdRes id: Int): Tab =
            when (id) {
                R.id.booklibraryui_navigation_featured -> FEATURED
                R.id.booklibraryui_navigation_library -> LIBRARY
                R.id.booklibraryui_navigation_podcasts -> PODCASTS
                R.id.booklibraryui_navigation_all_books -> ALL_BOOKS
                R.id.booklibraryui_navigation_search -> SEARCH
                R.id.booklibraryui_navigation_music -> MUSIC
                else -> throw IllegalArgumentException("unknown id $id")
            }
    }

    /**
     * Builds a new fragment on each call; FEATURED, PODCASTS and MUSIC share CompositionFragment
     * through different factory methods.
     */
    override fun fragment(): Fragment =
        when (this) {
            FEATURED -> CompositionFragment.createFeaturedFragment()
            LIBRARY -> LibraryFragment()
            PODCASTS -> CompositionFragment.createPodcastsFragment()
            ALL_BOOKS -> AllBooksFragment()
            SEARCH -> SearchFragment.topLevelFragment()
            MUSIC -> CompositionFragment.createMusicFragment()
        }

    override val id: Int
        get() =
            when (this) {
                FEATURED -> R.id.booklibraryui_navigation_featured
                LIBRARY -> R.id.booklibraryui_navigation_library
                PODCASTS -> R.id.booklibraryui_navigation_podcasts
                ALL_BOOKS -> R.id.booklibraryui_navigation_all_books
                SEARCH -> R.id.booklibraryui_navigation_search
                MUSIC -> R.id.booklibraryui_navigation_music
            }

    /**
     * Pairs the private title and icon resources so the tab bar can label and draw the tab.
     */
    override val identifierInfo: ITab.IdentifierInfo
        get() = ITab.IdentifierInfo(titleId, iconId)

    private val titleId: Int
        @StringRes
        get() =
            when (this) {
                FEATURED -> R.string.booklibraryui_title_featured
                LIBRARY -> R.string.booklibraryui_title_library
                PODCASTS -> R.string.booklibraryui_title_podcasts
                ALL_BOOKS -> R.string.booklibraryui_title_all_books
                SEARCH -> R.string.booklibraryui_title_search
                MUSIC -> R.string.booklibraryui_title_music
            }

    private val iconId: Int
        @DrawableRes
        get() =
            when (this) {
                FEATURED -> R.drawable.booklibraryui_tab_featured
                LIBRARY -> R.drawable.booklibraryui_tab_library
                PODCASTS -> R.drawable.booklibraryui_tab_podcasts
                ALL_BOOKS -> R.drawable.booklibraryui_tab_all_books
                SEARCH -> R.drawable.booklibraryui_tab_search
                MUSIC -> R.drawable.booklibraryui_tab_music
            }

    /**
     * Each enum constant is a single instance, so this value is shared by every holder of the tab;
     * it stays null until code in this module sets it.
     */
    override var localInfo: ITab.LocalInfo? = null
        internal set
}
