package fi.selbenix.common.appconfig

import android.content.Context
import android.net.Uri
import fi.selbenix.common.R
import fi.selbenix.common.utils.AndroidVersionUtils
import java.net.URL

public object UrlProvider {
    public const val APPCONFIG_BASE_URL_PROPERTY: String = "appconfig.base.url"

    private lateinit var appIdentifier: String
    private lateinit var versionCode: String
    private lateinit var clientVersion: String
    private lateinit var deviceType: String

    /**
     * This must run before appconfigUrl is first read. Otherwise the lateinit fields throw
     * UninitializedPropertyAccessException.
     */
    public fun configure(
        context: Context,
        appId: String
    ) {
        appIdentifier = appId
        val versionInfo = AndroidVersionUtils.packageInfo(context)
        versionCode = versionInfo.versionCode.toString()
        clientVersion = versionInfo.versionName ?: ""
        deviceType = context.getString(R.string.richiecommon_device_type)
    }

    /**
     * Built once on first access. Calling configure again afterwards does not change the URL.
     */
    public val appconfigUrl: URL by lazy {
        // Uri.Builder percent-encodes the query values, so an app id or version name with spaces
        // stays valid.
        // The setting APPCONFIG_BASE_URL_PROPERTY points it at another server (this machine's, for a
        // run or a test); without it the address stays the one below.
        val uri = Uri.parse(System.getProperty(APPCONFIG_BASE_URL_PROPERTY) ?: "https://data.richie.app")
            .buildUpon()
            .appendPath("config")
            .appendPath("v1")
            .appendQueryParameter("bundle_identifier", appIdentifier)
            .appendQueryParameter("client_version", clientVersion)
            .appendQueryParameter("build_version", versionCode)
            .appendQueryParameter("device_type", deviceType)
            .build()
        URL(uri.toString())
    }
}
