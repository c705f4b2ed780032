package fi.selbenix.common.networking

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setIfNoneMatch

/**
 * A conditional GET: the delegate's stored ETag goes out as If-None-Match. A 304 leaves the stored
 * ETag and the earlier body in place; a 2xx stores the response's ETag; anything else drops the
 * stored one, so the next request asks for the whole body. A call made while a request is in
 * flight gets that request's result, so no caller's completion is lost.
 */
class EtagDownload(
    private val download: URLDownload,
    private val queue: IUrlDownloadQueue,
) {
    enum class Result {
        SUCCESS, NOT_MODIFIED, FAILED
    }

    interface Delegate {
        fun getEtag(): String?

        fun setEtag(etag: String?)

        fun onDownloadCompleted(download: URLDownload, result: Result)
    }

    /** The delegates of the request in flight; one request serves every call made meanwhile. */
    private val waiting = mutableListOf<Delegate>()

    fun download(delegate: Delegate) {
        synchronized(waiting) {
            waiting += delegate
            if (waiting.size > 1) return
        }
        download.setIfNoneMatch(delegate.getEtag())
        download.listener = object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                val result = result(download, success)
                val delegates = synchronized(waiting) { waiting.toList().also { waiting.clear() } }
                delegates.forEach { delegate ->
                    when (result) {
                        Result.SUCCESS -> delegate.setEtag(download.etag)
                        Result.NOT_MODIFIED -> Unit
                        Result.FAILED -> delegate.setEtag(null)
                    }
                    delegate.onDownloadCompleted(download, result)
                }
            }
        }
        queue.queueDownload(download)
    }

    companion object {
        fun result(download: URLDownload, success: Boolean): Result {
            return when {
                !success -> Result.FAILED
                download.httpStatusCode == 304 -> Result.NOT_MODIFIED
                download.httpStatusCode / 100 == 2 -> Result.SUCCESS
                else -> Result.FAILED
            }
        }
    }
}
