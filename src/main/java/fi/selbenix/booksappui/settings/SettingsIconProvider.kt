/*
 * Maps a settings icon id, which may be null, to a drawable resource.
 */
package fi.selbenix.booksappui.settings

interface SettingsIconProvider {
    fun iconForSettingsIconId(id: String?): Int
}
