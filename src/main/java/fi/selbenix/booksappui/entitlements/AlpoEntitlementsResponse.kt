/*
 * Holds a parsed entitlements result together with its raw json and jwt strings. Every other field
 * is nullable, so consumers must handle a missing subscription, alert list, settings links,
 * subaccounts or push user id.
 */
package fi.selbenix.booksappui.entitlements

import fi.selbenix.common.appconfig.AlertDescription
import java.net.URL
import java.util.Date

data class AlpoEntitlementsResponse(
    val json: String,
    val jwt: String,
    val subscriptionInfo: SubscriptionInfo?,
    val alerts: List<AlertDescription>?,
    val settingsLinks: List<SettingsLink>?,
    val subaccounts: List<Subaccount>?,
    val pushExternalUserId: String?,
) {
    data class SettingsLink(
        val title: String,
        val url: URL,
        val openExternalBrowser: Boolean,
        val iconId: String?,
    )

    data class Subaccount(
        val nickname: String,
        val primary: Boolean,
        val token: String
    )

    data class SubscriptionInfo(
        val trial: Boolean,
        val endDate: Date,
        val willAutoRenew: Boolean
    )
}
