/*
 * A menu row, with icon and title, that runs a click callback.
 */
package fi.selbenix.booksappui.settings

data class OnClickMenuItem(
    val iconResourceId: Int,
    val title: String,
    override val type: Type = Type.MENU,
    val onClickListener: () -> Unit,
) : SettingsViewModelItem()
