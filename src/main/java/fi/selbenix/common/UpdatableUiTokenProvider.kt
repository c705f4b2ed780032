package fi.selbenix.common

import android.os.Handler
import android.os.Looper
import fi.selbenix.common.shared.TokenProvider

/**
 * Hands token requests on to a provider that can be swapped later; completions always run on the
 * main thread.
 */
class UpdatableUiTokenProvider(private var tokenProvider: TokenProvider) : TokenProvider {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setTokenProvider(tokenProvider: TokenProvider) {
        this.tokenProvider = tokenProvider
    }

    override val hasToken: Boolean
        get() = tokenProvider.hasToken

    override fun token(
        reason: TokenProvider.RequestReason,
        trigger: TokenProvider.TokenRequestTrigger,
        completion: (String?) -> Unit
    ) {
        tokenProvider.token(reason, trigger) { token ->
            if (Looper.myLooper() == Looper.getMainLooper()) {
                completion(token)
            } else {
                mainHandler.post { completion(token) }
            }
        }
    }
}
