package fi.selbenix.booksappui.notifications

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.UserAgent
import fi.selbenix.common.analytics.AppInstallIdentifier
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.notifications.PushNotificationsConfiguration
import fi.selbenix.common.rx.URLDownloadMemoryResponse
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.utils.AndroidVersionUtils

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

private const val KEY_TOKEN = "push_instance_token"
private const val KEY_REQUEST_FOR_PREVIOUS_REGISTER = "previous_request"
private const val KEY_PENDING_FOR_DEREGISTER_TOKEN = "pending_token"

/**
 * Registers the stored push token for the current user and removes a replaced token. A
 * registration identical to the last successful one is not sent again.
 */
public class NotificationRegistration(
    private val context: Context,
    public var config: PushNotificationsConfiguration,
    private val downloader: UrlAsyncFactory,
    private val appInstallIdentifier: AppInstallIdentifier,
    private val gson: Gson,
    private val infoProvider: PushNotificationInfoProvider,
    private val gcmSenderId: String,
) {
    private val preferences: SharedPreferences = preferences(context)
    private val prefsGateway: TokenPreferencesGateway = TokenPreferencesGateway(preferences)
    private val activeRequests: MutableSet<RegistrationRequest> = mutableSetOf()

    /**
     * Stored as JSON so the duplicate check survives restarts. JSON that cannot be parsed reads as
     * null, which forces a fresh registration. Writing null, or a request that fails to serialize,
     * stores null and clears the key.
     */
    private var previousRegistrationRequest: RegistrationRequest?
        get() {
            val json = preferences.getString(KEY_REQUEST_FOR_PREVIOUS_REGISTER, null)
            return if (json == null) {
                null
            } else {
                try {
                    gson.fromJson(json, RegistrationRequest::class.java)
                } catch (throwable: Throwable) {
                    Log.warn(throwable)
                    null
                }
            }
        }
        set(value) {
            val json = value?.let { request ->
                try {
                    gson.toJson(request)
                } catch (throwable: Throwable) {
                    Log.warn(throwable)
                    null
                }
            }
            preferences.editAndApply {
                putString(KEY_REQUEST_FOR_PREVIOUS_REGISTER, json)
            }
        }

    /**
     * The app-level switch and the system permission must both be on.
     */
    private val notificationsEnabled: Boolean get() {
        return infoProvider.notificationsEnabled && AndroidVersionUtils.areNotificationsEnabled(context)
    }

    init {
        // Every later change of the enabled flag rebuilds the request, because the enable flag and
        // topics depend on it.
        infoProvider.notificationsEnabledFlow
            .drop(1) // Default value arrives at init that we should skip
            .onEach { updateRegistration() }
            .launchIn(Scopes.main)
    }

    /**
     * Registration runs before deregistration of the replaced token, inside one launched job.
     */
    public fun updateRegistration(): Job {
        return Scopes.main.launch {
            updateRegistrationIfNeeded()
            deregisterPreviousTokenIfNeeded()
        }
    }

    private suspend fun updateRegistrationIfNeeded() {
        // Without a token or a user id nothing is sent.
        val token = prefsGateway.pushToken ?: return
        val userId = infoProvider.userId ?: return
        val registrationRequest = RegistrationRequest(config.registrationUrl, registrationRequestBody(token, userId))

        // The whole request is compared. A change of token, user, URL, enable flag or topics leads
        // to a new POST.
        if (registrationRequest == previousRegistrationRequest) {
            Log.debug { "Push registration request identical to previous request" }
            return
        }

        // Prevents a duplicate POST while an identical request is still suspended in
        // networkResponse.
        if (activeRequests.contains(registrationRequest)) {
            Log.debug { "Identical push registration request already in progress" }
            return
        }

        Log.debug { "Updating push registration: $registrationRequest" }
        activeRequests.add(registrationRequest)
        val response = networkResponse(registrationRequest)
        // Removed whether or not the request succeeded, so a failed request can be sent again on
        // the next update.
        activeRequests.remove(registrationRequest)

        // Only 2xx counts as success, e.g. 204 / 100 == 2. On failure the old request stays, so
        // the next call retries.
        if (response != null && response.statusCode / 100 == 2) {
            previousRegistrationRequest = registrationRequest
        }
    }

    private suspend fun deregisterPreviousTokenIfNeeded() {
        // The pending token is cleared only after a 2xx response. Otherwise deregistration is
        // retried on every update.
        val previousToken = prefsGateway.pushTokenPendingForDeregister ?: return
        val userId = infoProvider.userId ?: return

        Log.debug { "Deregistering previous push token" }
        val request = RegistrationRequest(config.registrationUrl, registrationRequestBody(previousToken, userId))

        val response = networkResponse(request)

        if (response != null && response.statusCode / 100 == 2) {
            prefsGateway.pushTokenPendingForDeregister = null
        }
    }

    /**
     * Any thrown error is logged and turned into null, which callers treat as failure.
     */
    private suspend fun networkResponse(request: RegistrationRequest): URLDownloadMemoryResponse? {
        val downloadRequest = URLDownloadRequest(
            request.registrationUrl,
            URLDownload.RequestMethod.POST,
            contentType = ContentType.JSON,
            bytesToUpload = gson.toJson(request.body).toByteArray(),
        )
        return try {
            downloader.makeMemory(downloadRequest)
        } catch (throwable: Throwable) {
            Log.warn(throwable)
            null
        }
    }

    private fun registrationRequestBody(firebaseToken: String, externalUserId: String): RegistrationRequestBody {
        return RegistrationRequestBody(
            registrationId = firebaseToken,
            appIdentifier = config.appId,
            senderId = gcmSenderId,
            userAgent = UserAgent.getUserAgent(context.applicationContext) ?: "",
            appInstallIdentifier = appInstallIdentifier.id,
            appVersion = "202409011",
            notificationsEnabled = notificationsEnabled,
            externalUserId = externalUserId,
            topics = if (notificationsEnabled) {
                // Only topics marked autoEnable are sent. With notifications off the list is
                // empty.
                config.topics.filter { it.autoEnable }.map { it.id  }
            } else {
                listOf()
            },
        )
    }

    public companion object {
        private fun preferences(context: Context): SharedPreferences {
            return context.getSharedPreferences("books_push_prefs", Context.MODE_PRIVATE)
        }

        /**
         * Writes to the same preferences file the instances read, so no instance is needed.
         */
        public fun updateToken(context: Context, token: String) {
            val prefs = preferences(context)
            val prefsGateway = TokenPreferencesGateway(prefs)
            prefsGateway.updateToken(token)
        }
    }
}
