/*
 * Keeps offline DRM licenses for audiobook tracks so protected audio can play without a network.
 * Widevine key set IDs are saved as files in the license directory: either under a SHA-256 hash of
 * the asset's audioKeyId or, in the legacy layout, under the track guid. ClearKey licenses are
 * kept as Base64 strings in the preferences from createEncryptedPrefs, under the same hash.
 * downloadLicense reads the format from the manifest and sends the work to the Widevine or
 * ClearKey path. localLicense returns a stored license and renews an expired Widevine one first.
 * Blocking disk and DRM work runs on the background executor, and Rx results are delivered on the
 * main-thread executor.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import androidx.media3.exoplayer.offline.Download
import fi.selbenix.booklibraryui.feed.AudioAsset
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.withExecutorContext
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.extensions.token
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.coroutineSingle
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.utils.RichieErrorReporting
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.net.URL
import java.util.concurrent.Executor

/**
 * Stores Widevine KeySets.
 */
class OfflineLicenseStore(context: Context,
                          private val licenseDirectory: File,
                          private val dataSourceFactory: DataSource.Factory,
                          private val drmSessionManagerFactory: DrmSessionManagerFactory,
                          private val tokenProvider: TokenProvider,
                          private val backgroundExecutor: Executor,
                          mainThreadExecutor: Executor,
                          internal val urlAsyncFactory: UrlAsyncFactory) {
    /**
     * Downloads license from given [url]. Returns a Single with Unit, it does *not* start the download.
     */
    fun downloadLicense(audioAsset: AudioAsset, trackGuid: Guid, url: URL, token: String?, forceDownload: Boolean = false): Single<Unit> {
        // The Optional wrapper is needed because an RxJava 2 Single cannot emit null, and a
        // manifest without a format must become the IllegalArgumentException below.
        return Single.fromCallable { Optional(formatFromManifest(url)) }.subscribeOn(backgroundScheduler).flatMap { option ->
            val format = option.value ?: throw IllegalArgumentException("Did not receive format")
            val scheme = drmScheme(format, C.CLEARKEY_UUID)
            // Only Widevine and ClearKey are handled; a null scheme or any other UUID fails the
            // Single with UnsupportedOperationException.
            when (scheme?.uuid) {
                C.WIDEVINE_UUID -> {
                    downloadWidevineLicense(audioAsset, token, forceDownload, trackGuid, url, format).map { Unit }
                }
                C.CLEARKEY_UUID -> {
                    // The scheme cannot be null in this branch because its uuid just matched, so
                    // the only failure is a missing license server URL, which error() turns into
                    // IllegalStateException.
                    val licenseUrl = URL(scheme?.licenseServerUrl ?: error("No license server URL in DRM scheme"))
                    downloadClearKeyLicense(audioAsset, token, forceDownload, licenseUrl).map { Unit }
                }
                else -> {
                    throw UnsupportedOperationException("Unsupported DRM scheme")
                }
            }
        }
    }

    /**
     * A stored ClearKey license is tried first. Only if none exists is the Widevine key set looked
     * up, and that lookup may renew or re-download the license.
     */
    fun localLicense(url: URL, trackGuid: Guid, audioAsset: AudioAsset): Single<LocalLicense> {
        return coroutineSingle(Scopes.main) {
            val format = formatFromManifestAsync(url) ?: throw Exception("No format available")
            clearKeyLicense(audioAsset)?.let {
                return@coroutineSingle LocalLicense(format, C.CLEARKEY_UUID, it)
            }
            val license = widevineKeySetId(trackGuid, audioAsset, url).valueOrThrow().value ?: error("No license found")
            LocalLicense(format, C.WIDEVINE_UUID, license)
        }
    }

    /**
     * One token is fetched and shared by every renewal. Each download's request URI serves as the
     * manifest URL, and forceDownload is true, so stored licenses are replaced. Single.zip fails
     * the whole result if any single renewal fails.
     */
    fun forceRenewLicenses(tracksAndDownloads: Collection<Pair<Track, Download>>): Single<Unit> {
        return tokenProvider.token(TokenProvider.RequestReason.NoToken(), TokenProvider.TokenRequestTrigger.PROTECTED_AUDIO).flatMap { token ->
            val list = tracksAndDownloads.map { (track, download) ->
                downloadLicense(track.audioAsset, track.guid, URL(download.request.uri.toString()), token.value, true)
            }
            Single.zip(list) {
                Log.debug { "Licenses renewed" }
                Unit
            }
        }
    }

    /**
     * The token arrives first. The work then moves to the background scheduler, because the key
     * set checks touch disk and block on DRM calls. If the stored license cannot be read or
     * renewed, a fresh license is force-downloaded and the track guid is published as
     * force-renewed. That guid is published when the download Single is built, before the download
     * has run.
     */
    private fun widevineKeySetId(trackGuid: Guid, audioAsset: AudioAsset, contentUrl: URL): Single<Optional<ByteArray>> {
        return tokenProvider.token(TokenProvider.RequestReason.NoToken(), TokenProvider.TokenRequestTrigger.PROTECTED_AUDIO)
            .observeOn(backgroundScheduler)
            .flatMap { optionalToken ->
                RichieErrorReporting.addBreadcrumb("Getting offline license: $trackGuid")
                // The pair holds the key set bytes and the first failure. When a failure is
                // present, the bytes are ignored and a full download replaces them.
                val (licenseData, firstFailure) = widevineKeySetIdWithRenewal(trackGuid, audioAsset, optionalToken.value, contentUrl)
                if (firstFailure == null) {
                    RichieErrorReporting.addBreadcrumb("Got offline license: $trackGuid")
                    Single.just(Optional(licenseData))
                } else {
                    RichieErrorReporting.addBreadcrumb("Getting license failed, attempting to renew: $trackGuid")
                    downloadWidevineLicense(audioAsset, optionalToken.value, true, trackGuid, contentUrl, null).also {
                        licenseForceRenewedPublisher.onNext(trackGuid)
                    }
                }
            }
            .observeOn(mainThreadScheduler)
    }

    /**
     * The lookup order is the audioKeyId file first, then the legacy guid file. If either
     * remaining duration is zero or less, for example 0 s of license time with 3600 s of playback
     * time, the license is renewed. A KEY_ID license is renewed in place through the helper. A
     * TRACK license has its legacy file deleted and is downloaded again. Exceptions are caught
     * into the returned failure, not thrown, and the helper is always released.
     */
    private fun widevineKeySetIdWithRenewal(trackGuid: Guid, audioAsset: AudioAsset, token: String?, contentUrl: URL): Pair<ByteArray?, Throwable?> {
        // OfflineLicenseHelper calls block while talking to the DRM framework, so they must stay
        // off the main thread.
        Assertions.assertNotMainThread()
        var keySetId = widevineKeySetIdBytes(audioAsset)?.let { KeySetId(it, KeySetId.Source.KEY_ID) }
                ?: legacyKeySetIdBytes(trackGuid)?.let { KeySetId(it, KeySetId.Source.TRACK) }
        var failure: Throwable? = null
        if (keySetId != null) {
            val helper = offlineLicenseHelper(audioAsset, token)
            try {
                val durationsRemaining = helper.getLicenseDurationRemainingSec(keySetId!!.bytes)
                val licenseDuration = durationsRemaining.first
                val playbackDuration = durationsRemaining.second
                RichieErrorReporting.addBreadcrumb("License duration remaining: $licenseDuration seconds, track: $trackGuid")
                RichieErrorReporting.addBreadcrumb("Playback duration remaining: $playbackDuration seconds, track: $trackGuid")
                if (licenseDuration <= 0 || playbackDuration <= 0) {
                    RichieErrorReporting.addBreadcrumb("Renewing license: $trackGuid")
                    // Whichever source the key set came from, the new key set is then tracked as
                    // KEY_ID, so later lookups find it in the audioKeyId file.
                    val newKeySetId = when (keySetId!!.source) {
                        KeySetId.Source.KEY_ID -> helper.renewLicense(keySetId!!.bytes)
                        KeySetId.Source.TRACK -> {
                            legacyLicenseFile(trackGuid).delete()
                            downloadWidevineLicense(contentUrl, helper)
                        }
                    } ?: throw Exception("could not renew license")
                    keySetId = KeySetId(newKeySetId, KeySetId.Source.KEY_ID)
                    val updatedDurationsRemaining = helper.getLicenseDurationRemainingSec(newKeySetId)
                    val updatedLicenseDuration = updatedDurationsRemaining.first
                    val updatedPlaybackDuration = updatedDurationsRemaining.second
                    RichieErrorReporting.addBreadcrumb("Updated license duration remaining: $updatedLicenseDuration seconds, track: $trackGuid")
                    RichieErrorReporting.addBreadcrumb("Updated playback duration remaining: $updatedPlaybackDuration seconds, track: $trackGuid")
                    // If the asset has no audioKeyId, there is no file to save the renewed key set
                    // to, so it is only returned.
                    widevineLicenseFile(audioAsset)?.also { file ->
                        Helpers.saveBytesToDisk(file, newKeySetId)
                    }
                }
            } catch (licenseException: Exception) {
                failure = licenseException
            } finally {
                helper.release()
            }
        }
        return Pair(keySetId?.bytes, failure)
    }

    /**
     * Unless forceDownload is set, a key set already stored for the asset is returned with no
     * network call. Otherwise the license is downloaded, written to the asset's audioKeyId file
     * and emitted. A download that succeeds still fails the Single if the asset has no audioKeyId.
     * Passing a null format makes the download re-read the manifest.
     */
    private fun downloadWidevineLicense(audioAsset: AudioAsset,
                                        token: String?,
                                        forceDownload: Boolean,
                                        trackGuid: Guid,
                                        url: URL,
                                        format: Format?): Single<Optional<ByteArray>> {
        // Single.just evaluates its argument at once, so the helper and its DRM session manager
        // are created on the calling thread when this method runs, not when the Single is
        // subscribed.
        return Single.just(offlineLicenseHelper(audioAsset, token))
                .map { offlineLicenseHelper ->
                    if (!forceDownload) {
                        widevineKeySetIdBytes(audioAsset)?.also {
                            RichieErrorReporting.addBreadcrumb("License found on disk, track: $trackGuid")
                            // The helper must be released on this early-return path too, because
                            // the finally block below is never reached.
                            offlineLicenseHelper.release()
                            return@map Optional(it)
                        }
                    }
                    var license: ByteArray? = null
                    var licenseError: Exception? = null
                    try {
                        RichieErrorReporting.addBreadcrumb("Downloading license, track: $trackGuid")
                        license = downloadWidevineLicense(url, offlineLicenseHelper, format)
                    } catch (exception: Exception) {
                        licenseError = exception
                        RichieErrorReporting.addBreadcrumb("Failed to download license, track: $trackGuid")
                    } finally {
                        offlineLicenseHelper.release()
                    }
                    // A null license with no captured exception means the manifest gave no format
                    // to license.
                    if (license == null) {
                        throw licenseError ?: Exception("Could not get license")
                    }
                    val file = widevineLicenseFile(audioAsset) ?: throw Exception("could not save license file")
                    Helpers.saveBytesToDisk(file, license)
                    Optional(license)
                }
                .subscribeOn(backgroundScheduler)
                .observeOn(mainThreadScheduler)
    }

    private fun offlineLicenseHelper(audioAsset: AudioAsset, token: String?): OfflineLicenseHelper {
        // The cast assumes the factory returns a DefaultDrmSessionManager; any other manager type
        // throws ClassCastException here.
        val drmSessionManager = drmSessionManagerFactory.drmSessionManager(audioAsset, token, C.WIDEVINE_UUID) as DefaultDrmSessionManager
        // A new dispatcher with no listeners is built, so DRM session events from the helper are
        // not observed anywhere.
        val siteManager = DrmSessionEventListener.EventDispatcher()
        return OfflineLicenseHelper(drmSessionManager, siteManager)
    }

    /**
     * This runs on the background executor, and the caller is not told when it finishes. The
     * ClearKey entry is always removed. Both Widevine files are deleted whenever either of them
     * holds bytes; otherwise only a warning is logged.
     */
    fun removeLicense(track: Track) {
        backgroundExecutor.execute {
            removeClearKeyLicense(track.audioAsset)
            val keySetIdBytes = widevineKeySetIdBytes(track.audioAsset)
            val legacyBytes = legacyKeySetIdBytes(track.guid)
            if (keySetIdBytes == null && legacyBytes == null) {
                Log.warn { "No license found for track: $track" }
            } else {
                widevineLicenseFile(track.audioAsset)?.delete()
                legacyLicenseFile(track.guid).delete()
            }
        }
    }

    private fun formatFromManifest(url: URL): Format? {
        return formatFromManifest(dataSourceFactory, url)
    }

    private suspend fun formatFromManifestAsync(url: URL): Format? {
        return withExecutorContext(backgroundExecutor) {
            formatFromManifest(url)
        }
    }

    /**
     * Returns stored KeySet for given track, null if none.
     */
    private fun widevineKeySetIdBytes(audioAsset: AudioAsset): ByteArray? {
        // The result is null when the asset has no audioKeyId, because then there is no file to
        // read.
        return widevineLicenseFile(audioAsset)?.let { Helpers.loadBytesFromDisk(it) }
    }

    private fun widevineLicenseFile(audioAsset: AudioAsset): File? {
        // The file name is the SHA-256 hash of audioKeyId plus ".license". The same hash is the
        // ClearKey preferences key, so both license kinds of one asset share one identifier.
        return audioAsset.audioKeyId?.let { File(licenseDirectory, "${Helpers.sha256Hash(it)}.license") }
    }

    private fun legacyKeySetIdBytes(trackGuid: Guid): ByteArray? {
        return Helpers.loadBytesFromDisk(legacyLicenseFile(trackGuid))
    }

    /**
     * Legacy licenses were keyed by track guid. They are still read so that older downloads keep
     * playing until they are renewed under the audioKeyId name.
     */
    private fun legacyLicenseFile(trackGuid: Guid) = File(licenseDirectory, "$trackGuid.license")

    /**
     * Kotlin runs property initializers and init blocks in declaration order. These schedulers
     * therefore exist before any method can be called on the constructed object.
     */
    private val backgroundScheduler: Scheduler = Schedulers.from(backgroundExecutor)
    private val mainThreadScheduler: Scheduler = Schedulers.from(mainThreadExecutor)
    private val licenseForceRenewedPublisher = PublishSubject.create<Guid>()

    private val clearKeyStore: SharedPreferences = createEncryptedPrefs(context)

    /**
     * A PublishSubject does not replay, so subscribers receive only the guids renewed after they
     * subscribe, delivered on UiScheduler.
     */
    val licenseForceRenewed: Observable<Guid> = licenseForceRenewedPublisher.observeOn(UiScheduler.scheduler)

    init {
        // Directory creation is queued, not awaited, so the constructor returns before the
        // directory is known to exist.
        backgroundExecutor.execute {
            if (!licenseDirectory.exists()) {
                if (!licenseDirectory.mkdirs()) {
                    Log.warn { "Could not create license dir: $licenseDirectory"}
                }
            }
        }
    }

    // region ClearKey
    internal fun clearKeyLicense(audioAsset: AudioAsset): ByteArray? {
        // The lookup is null if the asset has no audioKeyId or nothing is stored under its hash;
        // otherwise the stored Base64 string is decoded back to the license bytes.
        return clearKeyLicenseKey(audioAsset)?.let { key ->
            clearKeyStore.getString(key, null)?.let { base64 ->
                Base64.decode(base64, Base64.DEFAULT)
            }
        }
    }

    internal fun storeClearKeyLicense(audioAsset: AudioAsset, license: ByteArray) {
        val key = clearKeyLicenseKey(audioAsset)
        if (key == null) {
            // Without an audioKeyId there is no key to store under, so the license is dropped with
            // a warning and no error reaches the caller.
            Log.warn { "Invalid key id in asset: $audioAsset" }
            return
        }

        // SharedPreferences holds only strings, so the raw license bytes are Base64-encoded;
        // clearKeyLicense decodes them with the same DEFAULT flags.
        val base64 = Base64.encodeToString(license, Base64.DEFAULT)

        clearKeyStore.editAndApply {
            putString(key, base64)
        }
    }

    private fun removeClearKeyLicense(audioAsset: AudioAsset) {
        val key = clearKeyLicenseKey(audioAsset)
        if (key != null) {
            clearKeyStore.editAndApply {
                remove(key)
            }
        }
    }

    private fun clearKeyLicenseKey(audioAsset: AudioAsset): String? {
        return audioAsset.audioKeyId?.let { Helpers.sha256Hash(it) }
    }
    // endregion ClearKey

    // region Widevine
    @Throws(DrmSession.DrmSessionException::class)
    private fun downloadWidevineLicense(url: URL, offlineLicenseHelper: OfflineLicenseHelper, format: Format? = null): ByteArray? {
        // The given format is used, or else the manifest is parsed again. The result is null when
        // no format is available, and helper.downloadLicense blocks until the license server
        // answers.
        return (format ?: formatFromManifest(url))?.let(offlineLicenseHelper::downloadLicense)
    }
    // endregion Widevine

    private fun downloadClearKeyLicense(audioAsset: AudioAsset,
                                        token: String?,
                                        forceDownload: Boolean,
                                        url: URL): Single<Unit> {
        // If a license is already stored and the download is not forced, the coroutine ends at
        // once. Otherwise the license URL receives a POST with an empty body. Only a 200 response
        // is stored; any other status fails the Single, and the stored license is left unchanged.
        return coroutineSingle(Scopes.main) {
            // Skip the download if a license is already stored
            if (!forceDownload && clearKeyLicense(audioAsset) != null) {
                return@coroutineSingle
            }

            // When the token is null, the request is sent with no headers at all instead of an
            // empty Bearer value.
            val authHeaders = token?.let { mapOf("Authorization" to "Bearer $token") }

            val request = URLDownloadRequest(url = url,
                    method = URLDownload.RequestMethod.POST,
                    headers = authHeaders,
                    bytesToUpload = byteArrayOf())
            val response = urlAsyncFactory.makeMemory(request)
            if (response.statusCode == 200) {
                storeClearKeyLicense(audioAsset, response.bytes)
            } else {
                throw Exception("Did not get valid response")
            }
        }
    }
}
