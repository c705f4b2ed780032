/*
 * Sends a login analytics event through the AdManager that configure stores. configure must run
 * before onSignIn, because the lateinit field is unset until then.
 */
package fi.belraren.kirjat.analytics

import fi.selbenix.ads.AdManager
import fi.selbenix.common.Helpers
import org.json.JSONArray
import org.json.JSONObject

object BillingAnalyticsLogger {
    private lateinit var adManager: AdManager

    fun configure(adManager: AdManager) {
        this.adManager = adManager
    }

    fun onSignIn(username: String) {
        this.adManager.addAnalyticsEvent(
                category = "book",
                events = JSONArray().apply {
                    put("login")
                },
                uiEvent = JSONObject().apply {
                    // The raw username is not sent; only a hash of a fixed prefix plus the
                    // username is sent.
                    put("username_digest", Helpers.sha256Hash("almatalentkirjat" + username))
                }
        )
    }
}
