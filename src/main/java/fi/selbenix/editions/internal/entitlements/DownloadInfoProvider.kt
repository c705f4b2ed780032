/*
 * Turns an edition id into the URL and size of its download. It first asks the TokenProvider for a
 * token, then queues an in-memory download of the metadata, and parse turns the reply into a
 * DownloadInfo or an exception that reaches the completion as a failure.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.editions.DownloadInfoException
import org.json.JSONObject
import java.io.IOException
import java.net.URL
import java.util.UUID

/**
 * Where to download an edition from: asks `<metadataUrl>/<edition id>` with the user's token and
 * picks the first of [variants] that the answer offers. The answer is
 * `{"variants": {"<variant>": {"url": "...", "size": 123}}}`; a refusal (HTTP 403) names its
 * reason in `{"error": "invalid_entitlements" | "no_entitlements" | "entitlements_expired"}`.
 */
internal class DownloadInfoProvider(
    private val metadataUrl: URL?,
    internal val appdataNetworking: AppdataNetworking,
    private val tokenProvider: TokenProvider,
    private val variants: List<String>,
) {
    data class DownloadInfo(val url: URL, val size: Long)

    fun downloadInfo(id: UUID, completion: (Result<DownloadInfo>) -> Unit) {
        /**
         * Without a metadata URL, the completion gets a failure at once and no token is requested.
         */
        val baseUrl = metadataUrl ?: return completion(Result.failure(IOException("No edition metadata URL")))
        tokenProvider.token(
            TokenProvider.RequestReason.NoToken(id),
            TokenProvider.TokenRequestTrigger.EDITION_DOWNLOAD,
        ) { token ->
            val download = appdataNetworking.downloadToMemory(URL("${baseUrl.toString().trimEnd('/')}/$id"))
            // When the provider returns no token, the request goes out without a bearer token.
            token?.let { download.bearerToken = it }
            download.listener = object : URLDownload.Listener() {
                override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                    // runCatching wraps everything parse throws, including JSON errors and
                    // DownloadInfoException, into a failed Result, so errors reach the completion
                    // instead of escaping the listener.
                    completion(runCatching { parse(download, success, e) })
                }
            }
            appdataNetworking.queueDownload(download)
        }
    }

    private fun parse(download: URLDownload, success: Boolean, error: Exception?): DownloadInfo {
        val body = download.responseAsUTF8String
        // A 403 is checked before success, so a refusal maps to an entitlement exception. A
        // missing or unparsable body, or an unknown error code, gives NoEntitlements.
        if (download.httpStatusCode == 403) {
            throw when (body?.let { runCatching { JSONObject(it).optString("error") }.getOrNull() }) {
                "invalid_entitlements" -> DownloadInfoException.InvalidEntitlements()
                "entitlements_expired" -> DownloadInfoException.EntitlementsExpired()
                else -> DownloadInfoException.NoEntitlements()
            }
        }
        if (!success || body == null) {
            // The download's own exception is preferred; otherwise the HTTP status goes into the
            // message.
            throw error ?: IOException("Edition metadata download failed: ${download.httpStatusCode}")
        }
        val offered = JSONObject(body).getJSONObject("variants")
        // The order of variants is the preference: with ["hd", "sd"] and an answer offering only
        // "sd", "sd" is chosen.
        val variant = variants.firstOrNull { offered.has(it) }
            ?: throw IOException("No supported variant in ${offered.keys().asSequence().toList()}")
        val info = offered.getJSONObject(variant)
        // A missing size becomes -1. A missing or malformed url throws, and the caller gets a
        // failure.
        return DownloadInfo(URL(info.getString("url")), info.optLong("size", -1))
    }
}
