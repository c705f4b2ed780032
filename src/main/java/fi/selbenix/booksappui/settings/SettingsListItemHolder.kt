/*
 * Wraps each settings row's generated view binding in a RecyclerView holder. The sealed base
 * passes the binding's root view up as the item view, and each subclass keeps its own binding
 * type, so code that matches on the holder's subtype gets typed access to that row's views.
 */
package fi.selbenix.booksappui.settings

import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booksappui.databinding.SettingsAppVersionBinding
import fi.selbenix.booksappui.databinding.SettingsGroupTitleBinding
import fi.selbenix.booksappui.databinding.SettingsLayoutItemBinding
import fi.selbenix.booksappui.databinding.SubscriptionLoyaltyTextBinding

/**
 * One holder per [SettingsViewModelItem.Type]; each keeps the binding of its row.
 */
internal sealed class SettingsListItemHolder(binding: androidx.viewbinding.ViewBinding) :
    RecyclerView.ViewHolder(binding.root) {
    class Title(val binding: SettingsGroupTitleBinding) : SettingsListItemHolder(binding)
    class Subscription(val binding: SubscriptionLoyaltyTextBinding) : SettingsListItemHolder(binding)
    class MenuItem(val binding: SettingsLayoutItemBinding) : SettingsListItemHolder(binding)
    class Version(val binding: SettingsAppVersionBinding) : SettingsListItemHolder(binding)
}
