/*
 * Runs a two-step email verification against a server. First it POSTs the email to the prefix URL
 * plus "send". Then it POSTs the email and code to the prefix URL plus "verify", which returns a
 * token. setPrefixUrl must be called first, because both calls throw an EntitlementsException of
 * type OTHER while the prefix is null. Each request sends a UTF-8 JSON body through the shared
 * download queue, and any non-2xx status is turned into an ErrorType for callers to branch on.
 */
package fi.selbenix.booksappui.entitlements

import android.net.Uri
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL
import java.nio.charset.Charset
import org.json.JSONObject

internal class EmailVerifyNetworkGateway(downloadQueue: IUrlDownloadQueue) {
    private val urlAsyncFactory = UrlAsyncFactory(downloadQueue)
    /**
     * Null until setPrefixUrl is called, and while it is null both URL getters return null.
     */
    private var emailVerifyPrefixUrl: URL? = null

    private fun getSendUrl() = emailVerifyPrefixUrl?.let { emailVerifyUrl(it, "send") }
    private fun getVerifyUrl() = emailVerifyPrefixUrl?.let { emailVerifyUrl(it, "verify") }

    fun setPrefixUrl(url: URL) {
        emailVerifyPrefixUrl = url
    }

    /**
     * @throws EntitlementsException
     */
    suspend fun sendEmail(email: String) {
        val url = getSendUrl() ?: throw EntitlementsException(ErrorType.OTHER)
        val request = URLDownloadRequest(
            url = url,
            method = URLDownload.RequestMethod.POST,
            contentType = ContentType.JSON,
            bytesToUpload = emailRequestBody(email).toByteArray(Charset.forName("UTF-8"))
        )
        val result = urlAsyncFactory.makeMemory(request)
        val successCodes = 200..299
        if (result.statusCode !in successCodes) {
            // Only 402 and 422 get their own types; any other failure, including every other 4xx,
            // becomes OTHER.
            throw when (result.statusCode) {
                402 -> EntitlementsException(ErrorType.NO_ACCOUNT_FOUND)
                422 -> EntitlementsException(ErrorType.INVALID_EMAIL)
                else -> EntitlementsException(ErrorType.OTHER)
            }
        }
    }

    /**
     * @return token
     * @throws EntitlementsException
     */
    suspend fun sendCode(email: String, code: String): String {
        val url = getVerifyUrl() ?: throw EntitlementsException(ErrorType.OTHER)
        val request = URLDownloadRequest(
            url = url,
            method = URLDownload.RequestMethod.POST,
            contentType = ContentType.JSON,
            bytesToUpload = verifyRequestBody(email, code).toByteArray(Charset.forName("UTF-8"))
        )
        val result = urlAsyncFactory.makeMemory(request)
        val successCodes = 200..299
        if (result.statusCode in successCodes) {
            val json = String(result.bytes)
            val token = parseToken(json)
            // A 2xx reply that has no usable token, or whose body is not valid JSON, is reported
            // as PARSE_ERROR and not returned.
            if (token.isNullOrBlank()) {
                throw EntitlementsException(ErrorType.PARSE_ERROR)
            }
            return token
        } else {
            // when takes the first matching branch, so 402 must stay above the 400..499 range or
            // it would be reported as INVALID_CODE.
            throw when (result.statusCode) {
                402 -> EntitlementsException(ErrorType.NO_ACCOUNT_FOUND)
                in 400..499 -> EntitlementsException(ErrorType.INVALID_CODE)
                else -> EntitlementsException(ErrorType.OTHER)
            }
        }
    }

    private fun emailVerifyUrl(prefixUrl: URL, path: String): URL {
        // Adds path as one extra segment, so a prefix ending in /api with "send" gives a URL
        // ending in /api/send.
        val emailVerifyUri = Uri.parse(prefixUrl.toString()).buildUpon().appendPath(path)
        return URL(emailVerifyUri.build().toString())
    }

    private fun emailRequestBody(email: String): String {
        val jsonObject = JSONObject()
        jsonObject.put("email", email)
        return jsonObject.toString()
    }

    private fun verifyRequestBody(email: String, code: String): String {
        val jsonObject = JSONObject()
        jsonObject.put("email", email)
        jsonObject.put("code", code)
        return jsonObject.toString()
    }

    private fun parseToken(jsonResponse: String?): String? {
        if (jsonResponse == null) return null
        try {
            val obj = JSONObject(jsonResponse)
            // A missing key makes optString return an empty string, which sendCode rejects as
            // blank either way; JSON parse failures are logged and yield null.
            return obj.optString("token").ifNotNullOrBlank()
        } catch (exception: Exception) {
            Log.error(exception)
        }
        return null
    }
}
