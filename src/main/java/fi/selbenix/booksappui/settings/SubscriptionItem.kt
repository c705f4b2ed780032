/*
 * Holds a settings list entry with three text lines, the bottom one nullable, whose type defaults
 * to subscription but can be overridden.
 */
package fi.selbenix.booksappui.settings

data class SubscriptionItem(
    val topText: String,
    val middleText: String,
    val bottomText: String?,
    override val type: SettingsViewModelItem.Type = SettingsViewModelItem.Type.SUBSCRIPTION,
) : SettingsViewModelItem()
