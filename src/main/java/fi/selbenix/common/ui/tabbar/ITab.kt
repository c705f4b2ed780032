package fi.selbenix.common.ui.tabbar

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * A tab of the tab bar: its id, its title and icon, and the fragment at its root.
 */
interface ITab {
    fun fragment(): Fragment

    val id: Int

    val identifierInfo: IdentifierInfo?

    val localInfo: LocalInfo?

    data class IdentifierInfo(@StringRes val titleId: Int, @DrawableRes val iconId: Int)

    /**
     * What a tab keeps for itself while the app runs.
     */
    open class LocalInfo
}
