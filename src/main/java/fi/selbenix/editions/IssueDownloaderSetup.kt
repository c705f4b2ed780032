package fi.selbenix.editions

import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.EditionsConfig

/**
 * The appconfig that the issue downloader was set up with.
 */
internal class IssueDownloaderConfigProvider(val appConfig: EditionsConfig)

/**
 * Told of the start and end of each edition download.
 */
internal class IssueDownloaderEventListener {
    fun downloadDidStart(edition: Edition) {
        Log.debug { "Edition download started: ${edition.id}" }
    }

    fun downloadDidEnd(edition: Edition, error: Throwable?) {
        Log.debug { "Edition download ended: ${edition.id}${error?.let { ", failed: $it" } ?: ""}" }
    }
}
