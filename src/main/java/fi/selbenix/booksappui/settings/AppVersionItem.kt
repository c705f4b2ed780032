/*
 * Settings list entry holding an app version string, typed VERSION by default.
 */
package fi.selbenix.booksappui.settings

data class AppVersionItem(val version: String, override val type: Type = Type.VERSION) : SettingsViewModelItem()
