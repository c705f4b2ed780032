/*
 * Checks the order LibraryFilterController gives for the ALL filter. Books opened before come
 * first, the latest opened first, and then the unopened books by title. The test wires a real
 * BookLibrary, ReadingListController and CompositionProvider with no token. A host object puts the
 * four books on the reading list, metadata is served from memory, and last-opened times are seeded
 * in the preferences file that LastAccessedStore reads. apply gives a Single, and the main looper
 * is idled before blockingGet, so work posted to the looper runs before the result is read.
 */
package fi.selbenix.booklibraryui.controllers

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.BookLibraryUrlProvider
import fi.selbenix.booklibraryui.LastAccessedStore
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.CompositionProvider
import fi.selbenix.booklibraryui.feed.MetadataProvider
import fi.selbenix.booklibraryui.feed.SourcePreference
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.LocalItemStore
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.booklibraryui.readinglist.ReadingListHostStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListItem
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Guid
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.shared.TokenProvider
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.net.URL
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryFilterControllerTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Decodes a full BookMetadata from JSON so that every field the serializer expects is present;
     * only the title and the last GUID digit change. n must be a single digit, since it fills the
     * last place of a fixed GUID.
     */
    private fun book(n: Int, title: String): BookMetadata = JsonSerialization.default.decodeFromString(
        BookMetadata.serializer(),
        """{"author": "A", "artist": null, "title": "$title", "publisher_name": null, "extra": null,
           "guid": "00000000-0000-4000-8000-00000000000$n", "editions_guid": null, "cover_url": null,
           "cover_width": 0, "cover_height": 0, "audio_duration": null, "has_epub": true,
           "externalids": null, "audiobook_externalids": null, "publication_date_millis": null,
           "audio_publication_date_millis": null, "description": null, "kind": "book", "audio": null,
           "related": null, "other_formats": null}""",
    )

    @Test
    fun libraryListShowsRecentlyOpenedFirstThenTheRestByTitle() {
        // The list order matches neither title order nor the expected result, so the result can
        // only come from sorting.
        val books = listOf(book(1, "Delta"), book(2, "Beta"), book(3, "Alpha"), book(4, "Charlie"))
        // Beta was opened before Charlie; Alpha and Delta were never opened.
        context.getSharedPreferences("fi.selbenix.booklibraryui.LastAccessedStore", Context.MODE_PRIVATE).edit()
            .putLong(books[1].guid.toString(), 1000L)
            .putLong(books[3].guid.toString(), 2000L)
            .commit()

        // The Play services version that a merged manifest takes from play-services-basement; the
        // audiobook library's Cronet set-up asks for it.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData =
            Bundle().apply { putInt("com.google.android.gms.version", 12451000) }
        // One networking object fills both networking parameters of BookLibrary and of
        // CompositionProvider.
        val networking = AppdataNetworkingImpl(context)
        // Reports no token and answers every token request with null, so the library runs signed
        // out.
        val tokenProvider = object : TokenProvider {
            override val hasToken = false
            override fun token(reason: TokenProvider.RequestReason, trigger: TokenProvider.TokenRequestTrigger, completion: (String?) -> Unit) = completion(null)
        }
        // The appconfig store reads its own preferences file, which this test leaves empty. The
        // URL provider reads from this store.
        val appconfigStore = AppconfigStore(BooksConfig.serializer(), context.getSharedPreferences("appconfig", Context.MODE_PRIVATE), "books_config")
        val bookLibrary = BookLibrary(
            context,
            AdManager.create(context, "test-app"),
            null,
            BookLibraryUrlProvider(appconfigStore),
            tokenProvider,
            networking,
            networking,
            ProviderSingleWrapper<CoverInfoProvider>(),
            LocalItemStore(File(context.filesDir, "items"), GsonProvider.defaultGson, ExecutorPool.uiExecutor, ExecutorPool.fsExecutor),
            JsonSerialization.default,
        )

        val readingListController = ReadingListController(bookLibrary)
        // The host serves all four books as the reading list. Each gets the current time as its
        // date, so that date cannot decide the order.
        val host = object : ReadingListHost {
            override fun readingList() = ReadingList(books.map { ReadingListItem(it.guid, Date()) })
            override fun onDidUpdateReadingList(list: ReadingList, previousList: ReadingList?) {}
            override fun emptyListPlaceholder(): ReadingListHost.EmptyListPlaceholderStrings? = null
            override fun onEmptyListPlaceholderButtonClicked() {}
        }
        // The reading list reaches the controller only through this store.
        readingListController.setReadingListStore(ReadingListHostStore(host))

        // Metadata comes from the in-memory list, and first() throws for any GUID outside the
        // four. No GUID is ever reported unavailable.
        val metadataProvider = object : MetadataProvider {
            override val unavailableGuids: Observable<Collection<Guid>> = Observable.never()
            override fun metadata(guids: List<Guid>, sourcePreference: SourcePreference): Single<List<Metadata>> =
                Single.just(guids.map { guid -> books.first { it.guid == guid } })
        }
        // Composition files go under the app's files directory, and the source URL is a local
        // address.
        val compositionProvider = CompositionProvider(
            File(context.filesDir, "compositions"),
            URL("http://127.0.0.1/"),
            networking,
            networking,
            context.getSharedPreferences("etags", Context.MODE_PRIVATE),
            NetworkStateProvider(context),
            JsonSerialization.default,
        )
        // LastAccessedStore here reads the times written at the start of the test, and those times
        // decide the first part of the order.
        val controller = LibraryFilterController(
            readingListController,
            LastAccessedStore(context),
            null,
            false,
            AppContentProvider(metadataProvider, compositionProvider, false),
            BookPositions(bookLibrary),
        )

        // apply takes a list of filters and gives one filter-and-items pair for each. There is one
        // filter here, hence single().
        val result = controller.apply(listOf(Filter.ALL), bookLibrary, null)
        shadowOf(Looper.getMainLooper()).idle()
        val (filter, items) = result.blockingGet().single()

        assertEquals(Filter.ALL, filter)
        // Charlie (opened at 2000) comes before Beta (opened at 1000), because the later opening
        // goes first. Alpha and Delta were never opened, so they follow in alphabetical order.
        assertEquals(listOf("Charlie", "Beta", "Alpha", "Delta"), items.map { it.title })
    }
}
