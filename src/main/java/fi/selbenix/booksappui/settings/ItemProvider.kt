/*
 * Contract for a source that returns a list of settings view model items.
 */
package fi.selbenix.booksappui.settings

interface ItemProvider {
    fun items(): List<SettingsViewModelItem>
}
