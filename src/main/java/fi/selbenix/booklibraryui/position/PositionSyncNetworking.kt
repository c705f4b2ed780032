/*
 * Turns the position-sync server calls into Effects that answer with PositionSyncCommands. Each
 * public method builds an Effect whose callback gets a success command, or ReportError on failure.
 * Private Single or Completable helpers serialize request bodies with gson, send each request
 * through tokenProviderDownload, and parse the JSON replies. The baseURL is kept only in
 * networkingDownloadFactory, so changing it affects requests built after the change.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.Gson
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.reducerstore.Effect
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownload
import io.reactivex.Completable
import io.reactivex.Single
import java.net.URL

public class PositionSyncNetworking(
    baseURL: URL,
    downloadFactory: UrlDownloadFactory,
    downloadQueue: IUrlDownloadQueue,
    private val gson: Gson,
    tokenProvider: TokenProvider
) {
    /**
     * Builds the URLDownload for each endpoint and is the only place the base URL is stored.
     */
    private val networkingDownloadFactory: NetworkingDownloadFactory = NetworkingDownloadFactory(baseURL = baseURL, downloadFactory = downloadFactory)
    /**
     * Every request goes through this object together with the token provider and the download
     * queue.
     */
    private val tokenProviderDownload: TokenProviderDownload = TokenProviderDownload(tokenProvider, downloadQueue)

    /**
     * Reads and writes go straight to the factory, so the class never keeps a second copy of the
     * URL that could drift.
     */
    public var baseURL: URL
        get() = networkingDownloadFactory.baseURL
        set(value) {
            networkingDownloadFactory.baseURL = value
        }

    public fun registerUser(): Effect<PositionSyncCommand> {
        return Effect { callback ->
            registerUserSingle().subscribeBy(
                onError = { callback(ReportError(it)) },
                onSuccess = { callback(UpdateUser(it.userKey)) }
            )
        }
    }

    public fun registerDevice(userKey: String): Effect<PositionSyncCommand> {
        return Effect { callback ->
            registerDeviceSingle(DeviceRegistrationRequest(userId = userKey)).subscribeBy(
                onError = { callback(ReportError(it)) },
                onSuccess = { callback(UpdateDevice(it.deviceKey)) }
            )
        }
    }

    /**
     * The etag from the last server state is passed along. On success the command carries both the
     * parsed ServerState and the raw JSON text, so the reducer can save that text locally.
     */
    public fun readFromServer(userKey: String, etag: String?): Effect<PositionSyncCommand> {
        return Effect { callback ->
            readPositionsSingle(userKey, etag).subscribeBy(
                onError = { callback(ReportError(it)) },
                onSuccess = { callback(UpdateWithServerState(ServerState(it.contentPositions, it.etag), it.response)) }
            )
        }
    }

    /**
     * Completable.merge runs all uploads together and fails as soon as any one fails. Either way
     * ReadFromServer follows, but ClearUploadList is sent only when every upload succeeded. An
     * empty list completes at once, which sends ClearUploadList and then ReadFromServer.
     */
    public fun uploadPositions(positions: List<UploadablePosition>): Effect<PositionSyncCommand> {
        return Effect { callback ->
            Completable.merge(positions.map { uploadPositionCompletable(it) }).subscribeBy(
                onError = {
                    callback(ReportError(it))
                    callback(ReadFromServer)
                },
                onComplete = {
                    callback(ClearUploadList)
                    callback(ReadFromServer)
                }
            ).ignoreDisposable()
        }
    }

    private fun registerUserSingle(): Single<UserRegistrationResponse> {
        return download { networkingDownloadFactory.registerUser() }
            .map { gson.fromJson(it.responseAsUTF8String, UserRegistrationResponse::class.java) }
    }

    private fun registerDeviceSingle(deviceRegistrationRequest: DeviceRegistrationRequest): Single<DeviceRegistrationResponse> {
        val body: String
        // A serialization failure is returned as an error Single, so it reaches onError as
        // ReportError instead of throwing out of the Effect.
        try {
            body = gson.toJson(deviceRegistrationRequest)
        } catch (e: Exception) {
            Log.warn(e)
            return Single.error(e)
        }
        return download { networkingDownloadFactory.registerDevice(body) }
            .map { gson.fromJson(it.responseAsUTF8String, DeviceRegistrationResponse::class.java) }
    }

    private fun readPositionsSingle(userKey: String, etag: String?): Single<ContentPositionsResponse> {
        return download { networkingDownloadFactory.remotePositions(userKey, etag) }
            .map {
                // An empty body throws inside map, which Rx turns into an error and the Effect
                // reports as ReportError. Only a non-empty body is parsed into ContentPositions.
                val json = it.responseAsUTF8String!!
                if (json.isNotEmpty()) {
                    val contentPositions = gson.fromJson(json, ContentPositions::class.java)!!
                    ContentPositionsResponse(contentPositions, json, it.etag)
                } else {
                    throw Exception("no content")
                }
            }
    }

    /**
     * A body that fails to serialize becomes a failed Completable. Inside the merge this fails the
     * whole upload batch.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun uploadPositionCompletable(position: UploadablePosition): Completable {
        val body: String
        try {
            body = gson.toJson(position)
        } catch (e: Exception) {
            Log.warn(e)
            return Completable.error(e)
        }
        return download { networkingDownloadFactory.uploadPosition(body) }.ignoreElement()
    }

    /**
     * All requests, including registration and uploads, use the same token trigger,
     * READING_POSITION_OPERATION.
     */
    private fun download(request: () -> URLDownload): Single<URLDownload> {
        return tokenProviderDownload.perform(request, TokenProvider.TokenRequestTrigger.READING_POSITION_OPERATION)
    }
}
