// Stand-in for the ad SDK's AdManager (package fi.selbenix.ads). The ad service is not rebuilt:
// no ads are served; analytics events handed to it are recorded, and it hands out the app's own
// networking and the identifier it was created with.
package fi.selbenix.ads

import android.app.Application
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.networking.AppdataNetworkingImpl
import org.json.JSONArray
import org.json.JSONObject

class AdManager private constructor(
    private val application: Application,
    private val appId: String,
    private val storageLocation: StorageOption,
    private var appdataNetworking: AppdataNetworking?,
) {
    private class AnalyticsEvent(val category: String, val events: JSONArray, val uiEvent: JSONObject)

    private var usesSlotAds = false
    private val analyticsEvents = mutableListOf<AnalyticsEvent>()

    fun setUsesSlotAds() {
        usesSlotAds = true
    }

    fun addAnalyticsEvent(category: String, events: JSONArray, uiEvent: JSONObject) {
        synchronized(analyticsEvents) {
            analyticsEvents.add(AnalyticsEvent(category, events, uiEvent))
        }
        Log.debug { "Ad analytics event: $category $events $uiEvent" }
    }

    // Not public: callers reach these two by reflection under exactly these JVM names.
    private fun getAppdataNetworking(): AppdataNetworking =
        appdataNetworking ?: AppdataNetworkingImpl(application).also { appdataNetworking = it }

    private fun getApplicationIdentifier(): String = appId

    companion object {
        // The process-wide instance; its static field "instance" is read by reflection.
        private var instance: AdManager? = null

        @JvmStatic
        @JvmOverloads
        fun create(
            application: Application,
            appId: String,
            storageLocation: StorageOption = StorageOption.INTERNAL,
            appdataNetworking: AppdataNetworking? = null,
        ): AdManager = AdManager(application, appId, storageLocation, appdataNetworking).also { instance = it }
    }
}
