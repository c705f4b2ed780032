/*
 * Support functions for Widevine and ClearKey playback of DASH audio. They report DRM request
 * failures, adding network detail when a host could not be resolved, and re-provision the device
 * through the platform MediaDrm. They also pick DRM scheme data from a format and load a format
 * with its DRM init data from a manifest. The functions keep no shared state, but provisioning and
 * manifest loading block on network I/O.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.media.MediaDrm
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.DrmInitData
import androidx.media3.common.Format
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.exoplayer.dash.DashUtil
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import fi.selbenix.common.utils.RichieErrorReporting
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.net.URL
import java.net.UnknownHostException
import java.util.UUID

private const val ACCESS_DOMAIN = "fi.selbenix.audiobooks"

/**
 * The report depends on the exception chain. Only when the direct cause is a Cronet open exception
 * whose own cause is an UnknownHostException does it send a fixed title with the data spec,
 * connection status and reason. Otherwise the given message goes out with just the exception
 * message and class name.
 */
internal fun sendErrorReport(message: String, e: Exception) {
    val openException = e.cause?.cause
    val cronetOpenException = e.cause as? CronetDataSource.OpenException
    if (openException is UnknownHostException && cronetOpenException != null) {
        RichieErrorReporting.sendErrorReport(
            "Unknown host exception in DRM request",
            "Exception info",
            mapOf(
                "Exception message" to e.message,
                "Exception class name" to e::class.java.name,
                "Data spec" to cronetOpenException.dataSpec.toString(),
                "Cronet connection status" to cronetOpenException.cronetConnectionStatus,
                "ExoPlayer error reason" to cronetOpenException.reason
            )
        )
    } else {
        RichieErrorReporting.sendErrorReport(
            message,
            "Exception info",
            mapOf(
                "Exception message" to e.message,
                "Exception class name" to e::class.java.name
            )
        )
    }
}

/**
 * Blocks while it takes a provisioning request from a new Widevine MediaDrm, posts it over HTTP to
 * the request's default URL and hands the reply back to the device. The finally block releases the
 * MediaDrm even when the request throws, and the exception still propagates.
 */
internal fun performReprovisionRequest() {
    val mediaDrmCallback = HttpMediaDrmCallback(null, DefaultHttpDataSource.Factory())
    val mediaDrm = MediaDrm(C.WIDEVINE_UUID)
    try {
        val provisionRequest = mediaDrm.provisionRequest
        val provisionResponse = mediaDrmCallback.executeProvisionRequest(
            C.WIDEVINE_UUID,
            ExoMediaDrm.ProvisionRequest(provisionRequest.data, provisionRequest.defaultUrl)
        )

        mediaDrm.provideProvisionResponse(provisionResponse.data)
    } finally {
        @Suppress("DEPRECATION")
        mediaDrm.release()
    }
}

/**
 * Moves the blocking reprovisioning onto the io scheduler; the Single emits Unit, or the thrown
 * error.
 */
internal fun reprovisionRequestSingle(): Single<Unit> =
    Single
        .fromCallable { performReprovisionRequest() }
        .subscribeOn(Schedulers.io())

/**
 * Returns the scheme data matching preferredSchemeUuid if available, otherwise the last Widevine or ClearKey scheme data.
 */
internal fun drmScheme(format: Format?, preferredSchemeUuid: UUID): DrmInitData.SchemeData? {
    // Example: schemes [Widevine, ClearKey] with Widevine preferred return Widevine at index 0.
    // With a preferred UUID that is neither, both entries pass, and ClearKey, the last, is
    // returned. A null format loops zero times and returns null.
    var drmSchemeData: DrmInitData.SchemeData? = null
    for (index in 0 until (format?.drmInitData?.schemeDataCount ?: 0)) {
        val schemeData = format?.drmInitData?.get(index) ?: continue
        if (schemeData.uuid == C.CLEARKEY_UUID || schemeData.uuid == C.WIDEVINE_UUID) {
            drmSchemeData = schemeData
        }
        if (drmSchemeData?.uuid == preferredSchemeUuid) {
            return drmSchemeData
        }
    }

    return drmSchemeData
}

/**
 * One data source serves both the manifest and the init data, and only the first period is read,
 * so later periods are never examined.
 */
internal fun formatFromManifest(
    dataSourceFactory: DataSource.Factory,
    url: URL,
): Format? {
    val dataSource = dataSourceFactory.createDataSource()
    val manifest = DashUtil.loadManifest(
        dataSource,
        Uri.parse(url.toString())
    )

    return DashUtil.loadFormatWithDrmInitData(dataSource, manifest.getPeriod(0))
}
