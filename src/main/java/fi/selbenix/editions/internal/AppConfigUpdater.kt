/*
 * Downloads the app configuration for one app id and tells a callback whether the download failed.
 * The constructor first configures UrlProvider with the context and app id. It then builds an
 * AppconfigDownload on the resulting appconfig URL, together with the queue, store, preferences
 * and network state. updateAppConfig only starts that download and translates its result.
 */
package fi.selbenix.editions.internal

import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.appconfig.AppconfigDownload
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.SdkConfig
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider

internal class AppConfigUpdater<T : SdkConfig>(
    context: Context,
    appId: String,
    downloadFactory: UrlDownloadFactory,
    downloadQueue: IUrlDownloadQueue,
    appconfigStore: AppconfigStore<T>,
    preferences: SharedPreferences,
    networkStateProvider: NetworkStateProvider,
) {
    private val appconfigDownload: AppconfigDownload<T>

    init {
        // Runs before UrlProvider.appconfigUrl is read just below, so the download targets this
        // app id's URL.
        UrlProvider.configure(context, appId)
        appconfigDownload = AppconfigDownload(
            UrlProvider.appconfigUrl,
            downloadFactory,
            downloadQueue,
            appconfigStore,
            preferences,
            networkStateProvider
        )
    }

    fun updateAppConfig(callback: (isUpdateSuccess: Boolean) -> Unit) {
        // Every result other than FAILED is reported to the callback as success.
        appconfigDownload.download { downloadResult ->
            callback.invoke(downloadResult != EtagDownload.Result.FAILED)
        }
    }
}
