/*
 * Builds preconfigured in-memory download requests for the position sync server, each one by
 * appending a fixed path segment to baseURL. Every request sends and accepts JSON. Registration
 * and position uploads are POSTs that carry a UTF-8 message body (except registerUser, which sets
 * none here). Fetching remote positions is a conditional GET keyed by user and etag. Each call
 * returns a fresh URLDownload that the caller still has to start.
 */
package fi.selbenix.booklibraryui.position

import android.net.Uri
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setAccept
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.common.urldownload.setIfNoneMatch
import java.net.URL
import kotlin.text.Charsets

/**
 * baseURL is a var and is read on every call, so changing it only affects requests created
 * afterwards.
 */
class NetworkingDownloadFactory(var baseURL: URL, private val downloadFactory: UrlDownloadFactory)
{
    /**
     * No bytesToUpload is set here, so any body has to be attached by the caller before the
     * download runs.
     */
    fun registerUser(): URLDownload
    {
        val uriBuilder = Uri.parse(baseURL.toString()).buildUpon()
        uriBuilder.appendPath("userRegistration")
        uriBuilder.build()
        val url = URL(uriBuilder.toString())
        val download = downloadFactory.downloadToMemory(url)
        download.requestMethod = URLDownload.RequestMethod.POST
        download.setContentType(ContentType.JSON)
        download.setAccept(ContentType.JSON)
        return download
    }

    fun registerDevice(message: String): URLDownload
    {
        val uriBuilder = Uri.parse(baseURL.toString()).buildUpon()
        uriBuilder.appendPath("deviceRegistration")
        uriBuilder.build()
        val url = URL(uriBuilder.toString())
        val download = downloadFactory.downloadToMemory(url)
        download.requestMethod = URLDownload.RequestMethod.POST
        download.setContentType(ContentType.JSON)
        download.setAccept(ContentType.JSON)
        // The caller's JSON string is sent as-is, encoded as UTF-8 bytes.
        download.bytesToUpload = message.toByteArray(Charsets.UTF_8)
        return download
    }

    fun remotePositions(userKey: String, etag: String?): URLDownload
    {
        val uriBuilder = Uri.parse(baseURL.toString()).buildUpon()
        uriBuilder.appendPath("positions")
        // appendQueryParameter percent-encodes the key, so a base ending in /api becomes
        // /api/positions?user_key=<encoded key>.
        uriBuilder.appendQueryParameter("user_key", userKey)
        uriBuilder.build()
        val url = URL(uriBuilder.toString())
        val download = downloadFactory.downloadToMemory(url)
        download.requestMethod = URLDownload.RequestMethod.GET
        download.setContentType(ContentType.JSON)
        download.setAccept(ContentType.JSON)
        // The cached etag goes in If-None-Match so the server can report that nothing has changed;
        // etag is null when there is no earlier response.
        download.setIfNoneMatch(etag)
        return download
    }

    fun uploadPosition(message: String): URLDownload
    {
        val uriBuilder = Uri.parse(baseURL.toString()).buildUpon()
        // This path is the singular "position", unlike the plural "positions" that remotePositions
        // reads from.
        uriBuilder.appendPath("position")
        uriBuilder.build()
        val url = URL(uriBuilder.toString())
        val download = downloadFactory.downloadToMemory(url)
        download.requestMethod = URLDownload.RequestMethod.POST
        download.setContentType(ContentType.JSON)
        download.setAccept(ContentType.JSON)
        download.bytesToUpload = message.toByteArray(Charsets.UTF_8)
        return download
    }
}
