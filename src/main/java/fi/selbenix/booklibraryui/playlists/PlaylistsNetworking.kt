/*
 * Talks to the playlists web service through TokenProviderDownload, which takes a lambda that
 * builds each request and returns a Single of the finished download. The list request is
 * conditional. The ETag of the last parsed response is kept in SharedPreferences and sent as
 * If-None-Match, and a 304 reply becomes an empty Optional meaning nothing changed. Create and
 * edit share one POST path that differs only in the URL. Request bodies and parsed responses are
 * JSON, handled by a Gson copy with DateParser registered for dates.
 */
package fi.selbenix.booklibraryui.playlists

import android.content.SharedPreferences
import com.google.gson.Gson
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional
import fi.selbenix.common.RAssert
import fi.selbenix.common.appconfig.DateParser
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setAccept
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.common.urldownload.setIfNoneMatch
import io.reactivex.Single
import java.net.URL
import java.util.Date

class PlaylistsNetworking(
    prefixUrl: URL,
    private val downloadFactory: UrlDownloadFactory,
    tokenProvider: TokenProvider,
    private val tokenProviderRequestTrigger: TokenProvider.TokenRequestTrigger,
    downloadQueue: IUrlDownloadQueue,
    gson: Gson,
    private val preferences: SharedPreferences
) {
    /**
     * UrlFactory holds a replaceable prefix; updatePrefixUrl changes every URL built after the
     * call.
     */
    private val urlFactory =
        UrlFactory(prefixUrl)
    private val tokenProviderDownload =
        TokenProviderDownload(tokenProvider, downloadQueue)
    private val gson: Gson

    init {
        val builder = gson.newBuilder()
        builder.registerTypeAdapter(Date::class.java, DateParser())
        this.gson = builder.create()
    }

    fun updatePrefixUrl(prefixUrl: URL) {
        urlFactory.updatePrefixUrl(prefixUrl)
    }

    /**
     * Without a stored ETag, the next allPlaylists call is unconditional and returns the full
     * list.
     */
    fun clearEtag() =
        preferences.editAndApply {
            remove(etagPreferenceKey)
        }

    fun allPlaylists(forceFullRefresh: Boolean = false): Single<Optional<PlaylistsResponse>> {

        // Removed before the request is built, so no If-None-Match header is sent for this call.
        if (forceFullRefresh) {
            preferences.editAndApply {
                remove(etagPreferenceKey)
            }
        }

        return tokenProviderDownload
            .perform({
                val download = downloadFactory.downloadToMemory(urlFactory.allPlaylistsUrl)
                        .apply {
                            requestMethod = URLDownload.RequestMethod.GET
                            setContentType(ContentType.JSON)
                            setAccept(ContentType.JSON)
                        }

                // Read inside the request lambda, so the header carries whatever ETag is stored
                // when the request is built.
                preferences.getString(etagPreferenceKey, null)
                        ?.let(download::setIfNoneMatch)

                download
            }, tokenProviderRequestTrigger)
            .map {
                val playlists: PlaylistsResponse? =
                    when {
                        // 304 Not Modified means the list matches the stored ETag; playlists stays
                        // null and the result is an empty Optional.
                        it.httpStatusCode ==  304 -> {
                            null
                        }
                        else -> {
                            val data = it.getResponseAsUTF8String()
                            gson.fromJson(data, PlaylistsResponse::class.java)
                        }
                    }

                // The ETag is stored only when a body was parsed to a non-null response. A 304
                // therefore never replaces it, and a reply without an ETag header leaves the old
                // one in place.
                playlists?.let { result ->
                    it.etag?.let { etag ->
                        preferences.editAndApply {
                            putString(etagPreferenceKey, etag)
                        }
                    }
                }

                Optional(playlists)
            }
            .doOnError {
                preferences.editAndApply {
                    remove(etagPreferenceKey)
                }
            }
    }

    /**
     * No playlistId is passed, so playlistEdit posts to the create URL.
     */
    fun createPlaylist(edit: PlaylistEdit): Single<PlaylistResponse> =
        playlistEdit(edit)

    fun editPlaylist(playlistId: Guid, edit: PlaylistEdit): Single<PlaylistResponse> {
        RAssert.assert(edit.previousRevision != null)
        // A missing previousRevision is returned as a failed Single before any request is made.
        if (edit.previousRevision == null) {
            return Single.error(IllegalArgumentException("Previous revision not set"))
        }
        return playlistEdit(edit, playlistId)
    }

    /**
     * The response body is ignored; mapping to Unit means success only tells that the request
     * completed without error.
     */
    fun deletePlaylist(playlistId: Guid): Single<Unit> =
        tokenProviderDownload
            .perform({
                downloadFactory.downloadToMemory(urlFactory.playlistUrl(playlistId))
                    .apply {
                        requestMethod = URLDownload.RequestMethod.DELETE
                        setContentType(ContentType.JSON)
                        setAccept(ContentType.JSON)
                    }
            }, tokenProviderRequestTrigger)
            .map {  }

    private fun playlistEdit(playlistEdit: PlaylistEdit, playlistId: Guid? = null): Single<PlaylistResponse> {
        // The body is serialized and the URL chosen when playlistEdit is called, not when the
        // request lambda runs.
        val body = gson.toJson(playlistEdit)
        // With an id the POST goes to the playlist's own URL; without one it goes to the create
        // URL.
        val url =
            playlistId?.let(urlFactory::playlistUrl)
                ?: urlFactory.createPlaylistUrl

        return tokenProviderDownload
            .perform({
                downloadFactory.downloadToMemory(url)
                    .apply {
                        requestMethod = URLDownload.RequestMethod.POST
                        setContentType(ContentType.JSON)
                        setAccept(ContentType.JSON)
                        bytesToUpload = body.toByteArray()
                    }
            }, tokenProviderRequestTrigger)
            .map {
                // The server's reply is parsed as the resulting playlist for both create and edit.
                gson.fromJson(it.getResponseAsUTF8String(), PlaylistResponse::class.java)
            }
    }
}

/**
 * Preferences key for the stored ETag, shared by clearEtag, forceFullRefresh and the error handler
 * in allPlaylists.
 */
private const val etagPreferenceKey = "playlistsetag"
