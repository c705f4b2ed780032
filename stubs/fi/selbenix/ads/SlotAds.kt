// Stand-in for the ad SDK's slot-ad types (package fi.selbenix.ads): the flight handle, the ad
// selector interface that the app's SlotAdSelector implements, and the ad list entry.
package fi.selbenix.ads

import java.net.URL

class SlotAdFlight

interface ISlotAdSelector {
    fun setState(state: String)
    fun enableAd(identifier: String)
    fun getAdList(): List<SlotAdInfo>?
    fun getAd(slot: String): String?
    fun adDidDisplay(adIdentifier: String, slotName: String)
    fun adDidNotDisplay(adIdentifier: String, slotName: String)
    fun getState(): String?
    fun release()
}

data class SlotAdInfo(val id: String, val url: URL, val byteSize: Long)
