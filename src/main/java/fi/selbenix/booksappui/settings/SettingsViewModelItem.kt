/*
 * Base for settings rows; each Type selects a holder layout.
 */
package fi.selbenix.booksappui.settings

sealed class SettingsViewModelItem {
  enum class Type {
    GROUP_TITLE,
    SUBSCRIPTION,
    MENU,
    VERSION,
  }

  abstract val type: Type
}
