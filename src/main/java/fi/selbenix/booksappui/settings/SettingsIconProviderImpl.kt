/*
 * Returns the same drawable for every id, including null.
 */
package fi.selbenix.booksappui.settings

import fi.selbenix.booksappui.R

class SettingsIconProviderImpl : SettingsIconProvider {
    override fun iconForSettingsIconId(id: String?): Int {
        return R.drawable.settings_subscription_link
    }
}
