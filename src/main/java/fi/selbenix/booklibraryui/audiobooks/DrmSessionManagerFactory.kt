/*
 * Builds media3 DRM session managers for one audio asset by choosing a license source: a local
 * ClearKey license, a ClearKey license cached in memory, or the network through
 * MediaAssetServiceDrmCallback. The cache map is handed to every network callback this factory
 * creates, so a ClearKey license fetched once is reused by later managers with the same audio key
 * id. drmSessionManagerProvider defers building until media3 asks for a manager.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import fi.selbenix.booklibraryui.feed.AudioAsset
import fi.selbenix.common.Log
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class DrmSessionManagerFactory(
    private val externalUrlProvider: ExternalUrlProvider,
    private val httpDataSourceFactory: HttpDataSource.Factory
) {
    /**
     * Keyed by audio key id; a concurrent map, since callbacks write to it while this factory
     * reads it.
     */
    @OptIn(UnstableApi::class)
    private val clearKeyLicenseCache = ConcurrentHashMap<String, ByteArray>()

    /**
     * Each call of the provider lambda builds a fresh manager from the captured arguments; note
     * the changed argument order.
     */
    fun drmSessionManagerProvider(
        token: String?,
        audioAsset: AudioAsset,
        scheme: UUID,
        localLicense: LocalLicense?
    ) = DrmSessionManagerProvider {
        drmSessionManager(
            audioAsset,
            token,
            scheme,
            localLicense,
        )
    }

    /**
     * The memory cache is consulted only for ClearKey: for any other scheme, takeIf turns even a
     * cached entry into null.
     */
    @OptIn(UnstableApi::class)
    fun drmSessionManager(
        audioAsset: AudioAsset,
        token: String?,
        scheme: UUID,
        localLicense: LocalLicense? = null,
    ): DrmSessionManager {
        // If memory cached license key is found, use it
        val memoryCachedClearKeyLicense =
            audioAsset.audioKeyId?.let { clearKeyLicenseCache[it] }.takeIf { scheme == C.CLEARKEY_UUID }

        // For the retrieval of license use MediaDrmCallback
        // Local license bytes are set on the session manager explicitly
        val (mediaDrmCallback, licenseResponse) = if (localLicense != null && localLicense.scheme == C.CLEARKEY_UUID) {
            // A local license skips the network only when it is ClearKey; LocalMediaDrmCallback
            // answers every key request with those bytes.
            Log.debug { "Using local ClearKey license" }
            val mediaDrmCallback = LocalMediaDrmCallback(localLicense.licenseBytes)
            mediaDrmCallback to null
        } else if (memoryCachedClearKeyLicense != null) {
            Log.debug { "Using memory-cached ClearKey license" }
            val mediaDrmCallback = LocalMediaDrmCallback(memoryCachedClearKeyLicense)
            mediaDrmCallback to null
        } else {
            // Reached for network playback or a local Widevine license; in the latter case the
            // local bytes travel on as licenseResponse while the network callback stays in place.
            localLicense?.let { Log.debug { "Playing local Widevine content" } }
            // The possibly null license URL is only a default; a key request's own server URL is
            // used when it has one.
            val httpMediaDrmCallback = HttpMediaDrmCallback(
                externalUrlProvider.licenseUrl?.toString(),
                httpDataSourceFactory
            )
            val mediaDrmCallback = MediaAssetServiceDrmCallback(
                audioAsset,
                token,
                httpMediaDrmCallback,
                clearKeyLicenseCache
            )
            val licenseResponse = localLicense?.licenseBytes
            mediaDrmCallback to licenseResponse
        }

        return DefaultDrmSessionManager.Builder().apply {
            setMultiSession(false)
            setUuidAndExoMediaDrmProvider(
                scheme,
                FrameworkMediaDrm.DEFAULT_PROVIDER
            )
        }.build(mediaDrmCallback).apply {
            // Set only for a local Widevine license: MODE_PLAYBACK with these bytes makes sessions
            // restore that stored license instead of requesting a new one.
            licenseResponse?.let { setMode(DefaultDrmSessionManager.MODE_PLAYBACK, it) }
        }
    }
}
