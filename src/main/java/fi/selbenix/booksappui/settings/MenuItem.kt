/*
 * Settings menu entry pointing to a URL with an icon and title; by default it opens in an external
 * browser and is typed MENU.
 */
package fi.selbenix.booksappui.settings

import androidx.annotation.DrawableRes
import java.net.URL

data class MenuItem(
    @DrawableRes val iconResourceId: Int,
    val title: String,
    val url: URL,
    val openExternalBrowser: Boolean = true,
    override val type: Type = Type.MENU
) : SettingsViewModelItem()
