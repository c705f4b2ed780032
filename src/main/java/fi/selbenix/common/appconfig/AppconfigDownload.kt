/*
 * Fetches the app configuration into memory through an etag-aware download and passes a successful
 * body to AppconfigStore, which parses and saves it. The etag is kept in shared preferences. It is
 * sent only while a parsed config exists, and it is removed whenever the outcome is FAILED, so the
 * next attempt gets the full body.
 */
package fi.selbenix.common.appconfig

import android.content.SharedPreferences
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.EtagDownload.Result
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL

class AppconfigDownload<T : SdkConfig>(
	url: URL,
	downloadFactory: UrlDownloadFactory,
	downloadQueue: IUrlDownloadQueue,
	private val appconfigStore: AppconfigStore<T>,
	private val preferences: SharedPreferences,
	private val networkStateProvider: NetworkStateProvider
) {

	private val download: EtagDownload

	init {
		val download = downloadFactory.downloadToMemory(url)
		this.download = EtagDownload(download, downloadQueue)
	}

	fun download(completion: (Result) -> Unit) {
		// Without a connection no request is made and the caller gets FAILED at once, while the
		// stored etag is left as it is.
		if (!networkStateProvider.isInternetConnectionAvailable) {
			Log.debug { "Internet connection not available." }
			completion(Result.FAILED)
			return
		}

		download.download(object : EtagDownload.Delegate {
			// The stored etag is only used while a parsed appconfig is available
			override fun getEtag(): String? = if (appconfigStore.appconfig != null) {
					preferences.getString("richieappconfigetag", null)
				} else {
					null
				}

			override fun setEtag(value: String?) {
					preferences.edit().putString(
						"richieappconfigetag",
						value
					).apply()
				}

			override fun onDownloadCompleted(download: URLDownload, result: Result) {
				val res = when (result) {
					Result.SUCCESS -> {
						val json = download.responseAsUTF8String
						// A SUCCESS with a missing body or JSON that will not parse becomes
						// FAILED, so the store keeps its previous config; any other result passes
						// through unchanged.
						if (json == null || !appconfigStore.setAppConfig(json)) {
							Result.FAILED
						} else {
							result
						}
					}
					else -> result
				}

				if (res == Result.FAILED) {
					preferences.edit().remove("richieappconfigetag").apply()
				}

				completion(res)
			}
		})
	}
}
