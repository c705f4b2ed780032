/*
 * Settings list entry holding a group heading text, typed GROUP_TITLE by default.
 */
package fi.selbenix.booksappui.settings

data class GroupTitleItem(val title: String, override val type: Type =  Type.GROUP_TITLE) : SettingsViewModelItem()
