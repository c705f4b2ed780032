/*
 * A settings menu row with an icon and a title, tagged by a SettingsItemType. NOTIFICATIONS is
 * currently the only type.
 */
package fi.selbenix.booksappui.settings

data class SettingsItem(
    val iconResourceId: Int,
    val title: String,
    override val type: Type = Type.MENU,
    val settingsItemType: SettingsItemType
) : SettingsViewModelItem() {

    enum class SettingsItemType {
        NOTIFICATIONS
    }
}
