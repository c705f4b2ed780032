/*
 * Keeps one process-wide Editions instance: create builds it from the app id, token provider,
 * listeners, context and configuration. The first successful call wins.
 */
package fi.selbenix.editions

import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.common.Log
import fi.selbenix.common.shared.TokenProvider

object EditionsHolder {
    var instance: Editions? = null
        internal set

    /**
     * Initializes the new [Editions] object and sets it as the static instance.
     */
    fun create(
        appId: String,
        tokenProvider: TokenProvider,
        analyticsListener: AnalyticsListener?,
        context: Context,
        adManager: AdManager?,
        configuration: EditionsConfiguration = EditionsConfiguration()
    ) {
        // A second create only logs a warning, and its arguments, including any different
        // configuration, are ignored.
        if (instance != null) {
            Log.warn { "Editions has already been initialized." }
            return
        }

        instance = Editions(appId, tokenProvider, analyticsListener, context, adManager, configuration)
    }
}
