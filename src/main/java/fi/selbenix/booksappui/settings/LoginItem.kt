/*
 * Settings menu entry with an icon drawable, a title and the current login state, typed MENU by
 * default.
 */
package fi.selbenix.booksappui.settings

import androidx.annotation.DrawableRes

data class LoginItem(
    @DrawableRes val iconResourceId: Int,
    val title: String,
    val isLoggedIn: Boolean,
    override val type: Type = Type.MENU
) : SettingsViewModelItem()
