package fi.selbenix.common.networking

import android.content.Context
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.urldownload.URLDownloadQueue

/**
 * The default networking: a download queue that also makes the downloads.
 */
class AppdataNetworkingImpl(context: Context) : URLDownloadQueue("appdata", context), AppdataNetworking
