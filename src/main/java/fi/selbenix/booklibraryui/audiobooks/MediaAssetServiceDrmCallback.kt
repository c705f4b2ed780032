/*
 * Implements media3's MediaDrmCallback for one audio asset. Provisioning goes straight through the
 * wrapped HttpMediaDrmCallback, while key requests are rewritten per scheme before going through
 * it. Widevine requests are wrapped in a JSON body with the base64 payload and asset identifiers,
 * and the base64 License field of the JSON reply is decoded. ClearKey requests go with an empty
 * body, and the raw reply is stored in the cache map shared with DrmSessionManagerFactory.
 * Failures are reported and then rethrown to the DRM session.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.util.Base64
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import fi.selbenix.booklibraryui.feed.AudioAsset
import fi.selbenix.common.Log
import fi.selbenix.common.utils.RichieErrorReporting
import org.json.JSONObject
import java.net.SocketTimeoutException
import java.util.UUID

internal class MediaAssetServiceDrmCallback(
    private val audioAsset: AudioAsset,
    private val token: String?,
    private val httpMediaDrmCallback: HttpMediaDrmCallback,
    private val clearKeyLicenseCache: MutableMap<String, ByteArray>
) : MediaDrmCallback {
    /**
     * Provisioning failures whose cause is a SocketTimeoutException are not reported; every
     * failure is rethrown.
     */
    @Throws(MediaDrmCallbackException::class)
    override fun executeProvisionRequest(
        uuid: UUID,
        request: ExoMediaDrm.ProvisionRequest,
    ): MediaDrmCallback.Response = try {
        httpMediaDrmCallback.executeProvisionRequest(uuid, request)
    } catch (e: Exception) {
        if (e.cause !is SocketTimeoutException) {
            sendErrorReport("Error when performing provision request", e)
        }
        throw e
    }

    /**
     * Any failure is reported, including an unsupported scheme or a malformed JSON reply, then
     * rethrown.
     */
    @Throws(MediaDrmCallbackException::class)
    override fun executeKeyRequest(
        uuid: UUID,
        request: ExoMediaDrm.KeyRequest,
    ): MediaDrmCallback.Response = try {
        MediaDrmCallback.Response(performExecuteKeyRequest(uuid, request))
    } catch (e: Exception) {
        sendErrorReport("Error performing key request", e)
        throw e
    }

    @OptIn(UnstableApi::class)
    @Throws(MediaDrmCallbackException::class)
    private fun performExecuteKeyRequest(
        uuid: UUID,
        request: ExoMediaDrm.KeyRequest,
    ): ByteArray {
        // Breadcrumbs record the request type for later error reports; only NONE returns early,
        // with an empty array and no network call.
        when (request.requestType) {
            ExoMediaDrm.KeyRequest.REQUEST_TYPE_UNKNOWN ->
                RichieErrorReporting.addBreadcrumb("Key request type: unknown")
            ExoMediaDrm.KeyRequest.REQUEST_TYPE_INITIAL ->
                RichieErrorReporting.addBreadcrumb("Key request type: initial")
            ExoMediaDrm.KeyRequest.REQUEST_TYPE_RENEWAL ->
                RichieErrorReporting.addBreadcrumb("Key request type: renewal")
            ExoMediaDrm.KeyRequest.REQUEST_TYPE_RELEASE ->
                RichieErrorReporting.addBreadcrumb("Key request type: release")
            ExoMediaDrm.KeyRequest.REQUEST_TYPE_UPDATE ->
                RichieErrorReporting.addBreadcrumb("Key request type: update")
            ExoMediaDrm.KeyRequest.REQUEST_TYPE_NONE -> {
                RichieErrorReporting.addBreadcrumb("Key request type: none")
                // Means key already had once been retrieved and no future requests will be done
                return ByteArray(0)
            }
        }

        // The header is set on the shared HTTP callback, so it stays for later requests through
        // it; a null token adds no header.
        token?.let {
            httpMediaDrmCallback.setKeyRequestProperty("Authorization", "Bearer $token")
        }

        // Any scheme other than Widevine or ClearKey throws, and executeKeyRequest reports that.
        return when (uuid) {
            C.WIDEVINE_UUID -> {
                Log.debug { "Getting Widevine license" }
                val payloadBase64 = Base64.encode(request.data, Base64.DEFAULT)
                // JSONObject.put with a null value removes the key, so KeyID is left out when the
                // asset has no audio key id.
                val body = JSONObject().apply {
                    put("Payload", String(payloadBase64))
                    put("AccessDomain", "fi.selbenix.audiobooks")
                    put("AssetID", audioAsset.assetId.toString())
                    put("KeyID", audioAsset.audioKeyId)
                }.toString().toByteArray()

                // Only the body is replaced; the license server URL and request type are kept.
                val widevineKeyRequest = ExoMediaDrm.KeyRequest(
                    body,
                    request.licenseServerUrl,
                    request.requestType
                )
                val responseBody = httpMediaDrmCallback.executeKeyRequest(uuid, widevineKeyRequest).data
                // The reply must be JSON with a base64 "License" string; if that field is missing,
                // getString throws a JSONException.
                val jsonResponse = Base64.decode(
                    JSONObject(String(responseBody)).getString("License"),
                    Base64.DEFAULT
                )
                jsonResponse
            }
            C.CLEARKEY_UUID -> {
                Log.debug { "Getting ClearKey license" }
                // Sent with an empty body; the URL, request type and any Authorization header
                // carry the request.
                val clearKeyKeyRequest = ExoMediaDrm.KeyRequest(
                    "".toByteArray(),
                    request.licenseServerUrl,
                    request.requestType
                )
                val responseBody = httpMediaDrmCallback.executeKeyRequest(uuid, clearKeyKeyRequest).data

                // Assets without an audio key id are not cached; a later fetch for the same key id
                // overwrites the entry.
                audioAsset.audioKeyId?.let {
                    clearKeyLicenseCache[it] = responseBody
                }

                responseBody
            }
            else -> throw IllegalArgumentException("Unsupported protection scheme")
        }
    }
}
