/*
 * Persists the user's email, username, JWT and raw entitlements response in private
 * SharedPreferences. It exposes them as getters, as an Rx current-value stream and as a StateFlow
 * for the notifications flag. setUserInformation and clear write storage, refresh the cached JWT
 * data and push the new response to subscribers. After that they emit on loginStateDidChange, but
 * only when the email-and-token login state has actually flipped. The notifications flag lives in
 * the same storage but survives clear.
 */
package fi.selbenix.booksappui.entitlements

import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.booksappui.notifications.PushNotificationInfoProvider
import fi.selbenix.common.Optional
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.rx.CurrentValueObservable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class PreferencesUserInformationGateway(context: Context) : UserInformationGateway, LoginStateProvider, AlpoUserInformation,
    PushNotificationInfoProvider {

    /**
     * This must be declared first, because the initializers below read preferences and properties
     * are initialized in declaration order.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFS_TOKEN_GATEWAY_PREFS, Context.MODE_PRIVATE)

    private val loginStateDidChangePublisher: PublishSubject<Unit> = PublishSubject.create()
    private val alpoResponseSubject: BehaviorSubject<Optional<AlpoEntitlementsResponse?>> = BehaviorSubject.create()
    private val responseObservable = CurrentValueObservable(alpoResponseSubject)
    /**
     * The JWT is parsed once here and afterwards only on writes, so reading tokenData never
     * decodes it again.
     */
    private var cachedTokenData: AlkoJwtData? = JwtProcessor.parseJwtData(token)

    init {
        // Seeds the subject from the stored JSON so that new subscribers get the saved response at
        // once.
        val initialResponseValue = AlpoEntitlementsResponseParser.parseTokenFromResponse(preferences.getString(KEY_RESPONSE_JSON, null))
        alpoResponseSubject.onNext(Optional(initialResponseValue))
    }

    private val mutableNotificationsEnabledFlow = MutableStateFlow(notificationsEnabled)
    override val notificationsEnabledFlow: StateFlow<Boolean> = mutableNotificationsEnabledFlow.asStateFlow()

    override val token: String?
        get() = preferences.getString(KEY_ALPO_TOKEN, null)

    override val tokenData
        get() = cachedTokenData

    override val response: CurrentValueObservable<Optional<AlpoEntitlementsResponse?>>
        get() = responseObservable

    override val email: String?
        get() = preferences.getString(KEY_EMAIL, null)

    override val username: String?
        get() = preferences.getString(KEY_USERNAME, null)

    override var notificationsEnabled: Boolean
        get() = preferences.getBoolean(KEY_NOTIFICATIONS_ENABLED, false)
        set(value) {
            preferences.editAndApply { putBoolean(KEY_NOTIFICATIONS_ENABLED, value) }
            // Pushing the value into the flow as well keeps collectors in step with storage.
            mutableNotificationsEnabledFlow.value = value
        }

    override fun setUserInformation(email: String, username: String?, response: AlpoEntitlementsResponse) {
        val wasLoggedIn = isLoggedIn
        preferences.edit().apply {
            putString(KEY_EMAIL, email)
            // A null username leaves any previously stored username in place.
            if (username != null) {
                putString(KEY_USERNAME, username)
            }
            putString(KEY_ALPO_TOKEN, response.jwt)
            putString(KEY_RESPONSE_JSON, response.json)
        }.apply()
        cachedTokenData = JwtProcessor.parseJwtData(response.jwt)
        alpoResponseSubject.onNext(Optional(response))

        // apply() updates the in-memory preferences at once, so isLoggedIn here already sees the
        // new email and token.
        if (wasLoggedIn != isLoggedIn) {
            notifyLoginStateDidChange()
        }
    }

    override fun clear() {
        val wasLoggedIn = isLoggedIn
        val storedNotificationsEnabled = notificationsEnabled
        preferences.edit().apply { clear() }.apply()
        // clear() wipes every key, so the notifications flag is restored through its setter, which
        // also re-emits it on the flow.
        notificationsEnabled = storedNotificationsEnabled
        cachedTokenData = null
        alpoResponseSubject.onNext(Optional(null))

        if (wasLoggedIn != isLoggedIn) {
            notifyLoginStateDidChange()
        }
    }

    override val isLoggedIn: Boolean
        get() = email != null && token != null

    override val loginStateDidChange: Observable<Unit>
        get() = loginStateDidChangePublisher

    private fun notifyLoginStateDidChange() {
        loginStateDidChangePublisher.onNext(Unit)
    }

    override val userId: String?
        get() = response.value?.value?.pushExternalUserId
}

/**
 * Storage file and key names; renaming any of them loses data already saved under the old name.
 */
private const val PREFS_TOKEN_GATEWAY_PREFS = "prefs_token_gateway_prefs"
private const val KEY_EMAIL = "suomalainen_email"
private const val KEY_USERNAME = "username"
private const val KEY_RESPONSE_JSON = "response_json"
private const val KEY_ALPO_TOKEN = "alpo_token"
private const val KEY_NOTIFICATIONS_ENABLED = "notifications_enabled"
