/*
 * Turns the entitlements JSON from the server into an AlpoEntitlementsResponse, with
 * parseTokenFromResponse as the entry point that calls a private helper for each optional section.
 * The token is the only required field: without it the whole response is dropped. The
 * subscription, alerts, settings links and subaccounts are parsed independently and stay null when
 * their key is absent. Each list helper catches failures per entry, so one malformed element is
 * logged and skipped rather than discarding the rest.
 */
package fi.selbenix.booksappui.entitlements

import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.AlertDescription
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.extensions.optStringOrNull
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object AlpoEntitlementsResponseParser {
    /**
     * Expects a second-resolution timestamp with a numeric offset such as +0200; Locale.ROOT keeps
     * parsing independent of the device locale.
     */
    private val dateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT)

    fun parseTokenFromResponse(responseString: String?): AlpoEntitlementsResponse? {
        if (responseString == null) {
            return null
        }
        // A malformed string, or any other exception thrown outside the inner guards, is logged
        // and turns into null rather than propagating.
        return try {
            val response = JSONObject(responseString)
            // optString yields an empty string when the key is missing, so the result of
            // ifNotNullOrBlank decides whether a token exists; it is the sole condition checked
            // before the response is built.
            val jwt = response.optString("token").ifNotNullOrBlank()
            val subscriptionInfo = response.optJSONObject("subscription")?.let {
                parseSubscriptionInfo(it)
            }
            // An absent array leaves the field null, whereas a present array whose entries all
            // fail to parse becomes an empty list.
            val alerts = response.optJSONArray("alerts")?.let {
                parseAlerts(it)
            }
            val settingsLinks = response.optJSONArray("settings_links")?.let {
                parseSettingsLinks(it)
            }
            val subaccounts = response.optJSONArray("subaccounts")?.let {
                parseSubaccounts(it)
            }
            val pushExternalId = try {
                response.optString("push_external_user_id").ifNotNullOrBlank()
            } catch (t: Throwable) {
                Log.warn(t)
                null
            }
            if (jwt != null) {
                AlpoEntitlementsResponse(
                    json = responseString,
                    jwt = jwt,
                    subscriptionInfo = subscriptionInfo,
                    alerts = alerts,
                    settingsLinks = settingsLinks,
                    subaccounts = subaccounts,
                    pushExternalUserId = pushExternalId,
                )
            } else {
                null
            }
        } catch (e: Exception) {
            Log.warn(e)
            null
        }
    }

    private fun parseSubscriptionInfo(subscriptionJson: JSONObject): AlpoEntitlementsResponse.SubscriptionInfo? {
        // A missing endDate reaches parse as an empty string and throws, so an absent or
        // unparseable date is logged and yields null.
        val endDate = try {
            dateFormat.parse(subscriptionJson.optString("endDate"))
        } catch (e: Exception) {
            Log.warn(e)
            null
        }
        val isTrialSubscription = try {
            subscriptionJson.getBoolean("trial")
        } catch (e: Exception) {
            Log.warn(e)
            null
        }
        // Both an end date and a boolean trial flag are required; if either is missing the whole
        // subscription is null, while willAutoRenew falls back to false.
        if (endDate != null && isTrialSubscription != null) {
            return AlpoEntitlementsResponse.SubscriptionInfo(
                trial = subscriptionJson.getBoolean("trial"),
                endDate = endDate,
                willAutoRenew = subscriptionJson.optBoolean("willAutoRenew", false),
            )
        }
        return null
    }

    private fun parseAlerts(alertsJson: JSONArray): MutableList<AlertDescription> {
        val alerts = mutableListOf<AlertDescription>()
        // Each alert is parsed inside its own try: with three alerts where the second lacks
        // nag_type, the result holds the first and third and the failure is only logged.
        for (i in 0 until alertsJson.length()) {
            try {
                val alertJson = alertsJson.getJSONObject(i)

                val buttons = mutableListOf<AlertDescription.Button>()
                val buttonsJson = alertJson.getJSONArray("buttons")
                for (j in 0 until buttonsJson.length()) {
                    val buttonJson = buttonsJson.getJSONObject(j)
                    buttons.add(
                        AlertDescription.Button(
                            title = buttonJson.getString("title"),
                            actionUrl = buttonJson.optString("actionURL").ifNotNullOrBlank()?.let {
                                URL(it)
                            },
                        )
                    )
                }

                // max_version is checked with has because getInt throws on a missing key; a
                // present but non-integer value still throws and skips the alert, as does a
                // missing title or nag_type.
                val description = AlertDescription(
                    title = alertJson.getString("title"),
                    buttons = buttons,
                    identifier = alertJson.optString("identifier").ifNotNullOrBlank(),
                    maxVersion = if (alertJson.has("max_version")) alertJson.getInt("max_version") else null,
                    nagType = AlertDescription.AppNagType(alertJson.getString("nag_type")),
                )
                alerts.add(description)
            } catch (e: Exception) {
                Log.warn(e)
            }
        }
        return alerts
    }

    private fun parseSettingsLinks(settingsLinksJson: JSONArray): MutableList<AlpoEntitlementsResponse.SettingsLink> {
        val settingsLinks = mutableListOf<AlpoEntitlementsResponse.SettingsLink>()
        for (i in 0 until settingsLinksJson.length()) {
            try {
                // title and url are required and url must form a valid URL; open_external_browser
                // defaults to false.
                val linkJson = settingsLinksJson.getJSONObject(i)
                val settingsLink = AlpoEntitlementsResponse.SettingsLink(
                    title = linkJson.getString("title"),
                    url = URL(linkJson.getString("url")),
                    openExternalBrowser = linkJson.optBoolean("open_external_browser", false),
                    iconId = linkJson.optStringOrNull("icon_id"),
                )
                settingsLinks.add(settingsLink)
            } catch (e: Exception) {
                Log.warn(e)
            }
        }
        return settingsLinks
    }

    private fun parseSubaccounts(subaccountsJson: JSONArray): MutableList<AlpoEntitlementsResponse.Subaccount> {
        val subaccounts = mutableListOf<AlpoEntitlementsResponse.Subaccount>()
        for (i in 0 until subaccountsJson.length()) {
            try {
                // All three subaccount fields are required, so an entry missing any of them is
                // logged and left out.
                val subaccountJson = subaccountsJson.getJSONObject(i)
                val subaccount = AlpoEntitlementsResponse.Subaccount(
                    nickname = subaccountJson.getString("nickname"),
                    primary = subaccountJson.getBoolean("primary"),
                    token = subaccountJson.getString("token"),
                )
                subaccounts.add(subaccount)
            } catch (e: Exception) {
                Log.warn(e)
            }
        }
        return subaccounts
    }
}
