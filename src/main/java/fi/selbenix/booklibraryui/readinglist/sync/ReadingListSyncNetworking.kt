/*
 * Sends pending reading-list edits to one server URL and parses the reply as the server's current
 * list. update hands a download producer to TokenProviderDownload along with the token trigger. It
 * then maps the resulting Single through a private Gson copy, which writes the request and reads
 * the response with the reading-list date formats.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import com.google.gson.Gson
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownload
import io.reactivex.Single
import java.net.URL
import java.util.Date

class ReadingListSyncNetworking(private val url: URL,
                                private val downloadFactory: UrlDownloadFactory,
                                tokenProvider: TokenProvider,
                                private val tokenProviderRequestTrigger: TokenProvider.TokenRequestTrigger,
                                downloadQueue: IUrlDownloadQueue,
                                gson: Gson,
) {

    private val tokenProviderDownload: TokenProviderDownload
    private val gson: Gson

    /**
     * Copies the given Gson rather than altering it; registering both the Date serializer and
     * deserializer gives the copy a writer and a reader for dates.
     */
    init {
        this.gson = gson.newBuilder()
            .registerTypeAdapter(ReadingListEdit.NewState::class.java, NewStateParser())
            .registerTypeAdapter(Date::class.java, ReadingListSyncDateSerializer())
            .registerTypeAdapter(Date::class.java, ReadingListSyncDateDeserializerFactory.create())
            .create()

        tokenProviderDownload = TokenProviderDownload(tokenProvider, downloadQueue)
    }

    fun update(identifiedEdits: List<IdentifiedReadingListEdit>): Single<ReadingListResponse> {
        val downloadProducer = {
            val download = downloadFactory.downloadToMemory(url)
            download.requestMethod =
                if (identifiedEdits.isNotEmpty()) {
                    // Any edit makes this a POST carrying the edits; an empty list turns the call
                    // into a plain GET that only fetches the server list.
                    URLDownload.RequestMethod.POST
                } else {
                    URLDownload.RequestMethod.GET
                }
            download.contentType = "application/json"


            if (identifiedEdits.isNotEmpty()) {
                // Edits are stripped of their identifiers and sent together with the time this
                // request was built.
                val edits = ReadingListEdits(identifiedEdits.map { it.edit }, Date())


                val string =
                    try {
                        gson.toJson(edits)
                    } catch (ex: Exception) {
                        Log.warn(ex)
                        // If serialization fails, the warning is logged and the request still goes
                        // out as a POST, but with no body.
                        null
                    }

                if (string != null) {
                    download.bytesToUpload = string.toByteArray()
                }
            }

            download
        }

        val networking = tokenProviderDownload.perform(downloadProducer, tokenProviderRequestTrigger)

        return networking.map {
            gson.fromJson(it.responseAsUTF8String, ReadingListResponse::class.java)
        }
    }
}
