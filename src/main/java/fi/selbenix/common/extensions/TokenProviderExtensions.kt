package fi.selbenix.common.extensions

import fi.selbenix.common.Optional
import fi.selbenix.common.shared.TokenProvider
import io.reactivex.Single

/**
 * The token as a Single; it holds an empty Optional when no token can be had.
 */
fun TokenProvider.token(
    reason: TokenProvider.RequestReason,
    trigger: TokenProvider.TokenRequestTrigger
): Single<Optional<String>> {
    return Single.create { emitter ->
        token(reason, trigger) { token ->
            if (!emitter.isDisposed) {
                emitter.onSuccess(Optional(token))
            }
        }
    }
}
