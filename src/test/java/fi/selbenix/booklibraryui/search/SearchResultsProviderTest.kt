/*
 * A Robolectric integration test that starts a ContentServer and searches it through
 * SearchResultsProvider with no kind filter. It expects at least one result that is not a podcast.
 * The result arrives through a subscription callback, so the test waits until the callback has set
 * it.
 */
package fi.selbenix.booklibraryui.search

import contentserver.ContentServer
import fi.belraren.kirjat.AppTestHost.waitUntil
import fi.selbenix.booklibraryui.SearchConfig
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.urldownload.URLDownloadQueue
import java.net.URL
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchResultsProviderTest {
    @Test
    fun searchWithoutKindFilterKeepsEveryKind() {
        val server = ContentServer.start()
        try {
            val provider = SearchResultsProvider(
                SearchConfig(URL("${server.baseUrl}/search"), "q", "filter", 3, emptyMap(), false),
                URLDownloadQueue("search", RuntimeEnvironment.getApplication()),
                JsonSerialization.default,
            )
            var result: SearchResultsProvider.Result? = null
            // An empty list and null are passed for the remaining arguments, which is the
            // no-filter case this test covers.
            provider.search("the", emptyList(), null).subscribe { result = it }
            waitUntil(20_000) { result != null }
            // The cast fails the test if the search returned anything other than Success.
            val results = (result as SearchResultsProvider.Result.Success).results
            // The whole result list is the failure message, so a failure shows what came back.
            assertTrue(results.toString(), results.any { !it.isPodcast })
        } finally {
            // Stopping the server in finally runs even when the wait or an assertion fails.
            server.stop()
        }
    }
}
