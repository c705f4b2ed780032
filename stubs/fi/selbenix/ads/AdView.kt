// Stand-in for the ad SDK's AdView (package fi.selbenix.ads): an empty view, as no ads are served.
package fi.selbenix.ads

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    interface Listener

    fun configure(flight: SlotAdFlight, listener: Listener?) {}
}
