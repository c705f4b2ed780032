package fi.selbenix.booklibraryui

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownload
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

/**
 * Runs a download with a bearer token from tokenProvider, allowing one retry with a newly
 * requested token.
 */
class TokenProviderDownload(
    private val tokenProvider: TokenProvider,
    private val downloadQueue: IUrlDownloadQueue
) {

    /**
     * These are singletons, so every failure of one kind shares a single instance.
     */
    object NoTokenException : Exception()
    object NotFoundException : Exception()

    /*
     * Response codes: 2xx and 304 are success.
     * 403 and any other 4xx except 404 retry once with a newly requested token.
     * 404 is reported as NotFoundException, anything else as an error.
     */

    data class UnknownException(val httpStatusCode: Int) : Exception()

    /** try to download from provideDownload. provideDownload will be called once or twice */
    fun perform(provideDownload: () -> URLDownload, trigger: TokenProvider.TokenRequestTrigger): Single<URLDownload> {
        val subject = SingleSubject.create<URLDownload>()
        /**
         * The first attempt always asks for a token with reason NoToken.
         */
        perform(provideDownload, TokenProvider.RequestReason.NoToken(), trigger, subject)
        return subject
    }

    /**
     * try to download from provideDownload. the provideDownload will be called once or twice.
     * concerning didCheckForAccess, we will try to download at most twice.
     * if at least one of them is successful we're done
     * when both are unsuccessful, we report an error that represents the reason
     * as the reason from the second attempted download
     */
    private fun perform(
        provideDownload: () -> URLDownload,
        reason: TokenProvider.RequestReason,
        trigger: TokenProvider.TokenRequestTrigger,
        subject: SingleSubject<URLDownload>,
        exception: Exception? = null,
        didCheckForAccess: Boolean = false
    ) {
        tokenProvider.token(reason, trigger) { token ->
            if (token != null) {
                perform(provideDownload, trigger, token, subject, didCheckForAccess)
            } else {
                // On the first attempt exception is null, so NoTokenException is reported. On a
                // retry, the earlier HTTP failure is reported instead.
                subject.onError(exception ?: NoTokenException)
            }
        }
    }

    private fun perform(
        provideDownload: () -> URLDownload,
        trigger: TokenProvider.TokenRequestTrigger,
        token: String,
        subject: SingleSubject<URLDownload>,
        didCheckForAccess: Boolean
    ) {
        // provideDownload is called again for the retry, so each attempt gets its own download.
        val download = provideDownload()
        download.bearerToken = token
        download.listener = object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                // This is built before the status checks and is only reported on failure paths.
                val exception = e ?: UnknownException(download.getHttpStatusCode())
                if (!success) {
                    subject.onError(exception)
                } else if (download.getHttpStatusCode().div(100) == 2) {
                    subject.onSuccess(download)
                } else if (download.getHttpStatusCode() == 304) {
                    subject.onSuccess(download)
                } else if (download.getHttpStatusCode() == 403) {
                    // A 403 asks for a token with reason NoEntitlements. Other 4xx codes ask with
                    // NoAccess.
                    checkForAccessIfNeeded(provideDownload, TokenProvider.RequestReason.NoEntitlements(), trigger, subject, exception, didCheckForAccess)
                } else if (download.getHttpStatusCode() == 404) {
                    subject.onError(NotFoundException)
                } else if (download.getHttpStatusCode().div(100) == 4) {
                    checkForAccessIfNeeded(provideDownload, TokenProvider.RequestReason.NoAccess, trigger, subject, exception, didCheckForAccess)
                } else {
                    // Codes like 1xx, other 3xx and 5xx fail without a retry.
                    subject.onError(exception)
                }
            }
        }
        downloadQueue.queueDownload(download)
    }

    private fun checkForAccessIfNeeded(
        provideDownload: () -> URLDownload,
        requestReason: TokenProvider.RequestReason,
        trigger: TokenProvider.TokenRequestTrigger,
        subject: SingleSubject<URLDownload>,
        exception: Exception,
        didCheckForAccess: Boolean
    ) {
        // didCheckForAccess is true only on the retry, so at most two downloads run.
        if (!didCheckForAccess) {
            // retry once with a token requested for this reason
            perform(provideDownload, requestReason, trigger, subject, exception, true)
        } else {
            // The failure reported is the one from the second attempt.
            subject.onError(exception)
        }
    }
}
