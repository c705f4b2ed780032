/*
 * Tests CompositionViewModel.fromComposition, which turns the members of a CompositionModel's
 * "featured" composition into typed list items. The shared model holds one book list, "new",
 * containing an audiobook and an ebook. Each test supplies different members and checks the item
 * types, plus per item its book list, titles, position in an inline run or book. Recommendation
 * members yield rows only when a recommendations map is passed in.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.feed.BookList
import fi.selbenix.booklibraryui.feed.CompositionDescription
import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.feed.CompositionModel
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModel.Item.Type
import fi.selbenix.common.Guid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URL

class CompositionViewModelTest {
    private val audiobook = book("11111111-1111-1111-1111-111111111111", hasAudio = true)
    private val ebook = book("22222222-2222-2222-2222-222222222222", hasEpub = true)
    /**
     * The podcasts map is empty, so this id resolves to no podcast in the model.
     */
    private val podcastId = Guid.newGuid("33333333-3333-3333-3333-333333333333")!!

    /**
     * updateExtraProperties runs on each model built here before it is returned.
     */
    private fun model(vararg members: CompositionMember) = CompositionModel(
        bookLists = listOf(BookList("new", "New books", listOf(audiobook.guid, ebook.guid))),
        compositions = listOf(CompositionDescription("featured", members.toList())),
        books = mapOf(audiobook.guid to audiobook, ebook.guid to ebook),
        podcasts = emptyMap(),
        podcastEpisodes = emptyMap(),
    ).apply { updateExtraProperties() }

    @Test
    fun membersBecomeRowsByWhatTheyCarry() {
        val model = model(
            CompositionMember(title = "Welcome"),
            CompositionMember(title = "Pick", bookId = ebook.guid),
            CompositionMember(title = "Gone", bookId = Guid.newGuid("44444444-4444-4444-4444-444444444444")),
            CompositionMember(title = "Poster", imageUrl = URL("http://127.0.0.1/p.png")),
            CompositionMember(title = "Shelf", bookListName = "new"),
            CompositionMember(title = "Missing shelf", bookListName = "none"),
            CompositionMember(title = "Site", linkUrl = "http://127.0.0.1/"),
            CompositionMember(title = "Show", podcastId = podcastId),
        )

        val items = CompositionViewModel.fromComposition(model, isPodcastItemEnabled = false, addHeaderItem = true).items

        // Traced: header first (addHeaderItem true), Welcome becomes TITLE, Pick becomes
        // FEATURE_BOOK, and Gone is dropped because its book is not in the model. Poster becomes
        // FEATURE, Shelf becomes LIST, Missing shelf is dropped, Site becomes EXTERNAL_LINK, and
        // Show is dropped while podcast items are disabled. Eight members give six rows.
        assertEquals(listOf(Type.HEADER, Type.TITLE, Type.FEATURE_BOOK, Type.FEATURE, Type.LIST, Type.EXTERNAL_LINK), items.map { it.type })
        // The shelf is at index 4 because the header shifts every row by one.
        val shelf = items[4]
        // The list's guids are resolved to their metadata in list order.
        assertEquals(listOf(audiobook, ebook), shelf.bookList)
        assertEquals("New books", shelf.bookListTitle)
        assertTrue(shelf.hasBothTitles)
        // With podcast items enabled and no header, the podcast member becomes the last row even
        // though the model has no podcast data.
        assertEquals(Type.PODCAST, CompositionViewModel.fromComposition(model, true, false).items.last().type)
    }

    @Test
    fun linksAndInlineBooksCountTheirPlaceInTheirRun() {
        val link = { title: String -> CompositionMember(title = title, bookListName = "new", _style = "link") }
        val model = model(
            link("A"), link("B"),
            CompositionMember(title = "Grid", bookListName = "new", _style = "inline"),
            link("C"),
        )

        val items = CompositionViewModel.fromComposition(model, false, false).items

        // A and B become two LINK rows. The inline Grid becomes a TITLE plus one INLINE_BOOK per
        // book in "new", i.e. two. C becomes a LINK.
        assertEquals(listOf(Type.LINK, Type.LINK, Type.TITLE, Type.INLINE_BOOK, Type.INLINE_BOOK, Type.LINK), items.map { it.type })
        // Positions restart at each run: A 0, B 1; the title 0; the inline books 0 and 1; C is 0
        // again because the inline run broke the run of links.
        assertEquals(listOf(0, 1, 0, 0, 1, 0), items.map { it.inlineListPosition })
        // A link row's bookListTitle is the list name "new", not the member title "A" or the
        // list's title "New books".
        assertEquals("new", items[0].bookListTitle)
        // The second inline book is the ebook, the second entry of "new".
        assertEquals(ebook, items[4].book)
    }

    @Test
    fun recommendationsFillListsOnlyWhenTheyArrive() {
        val member = CompositionMember(title = "For you", customerRecommendations = fi.selbenix.booklibraryui.feed.RecommendationsRequests("{}"))
        val model = model(member)

        // Without a recommendations map, the recommendations member yields no rows.
        assertTrue(CompositionViewModel.fromComposition(model, false, false).items.isEmpty())
        val items = CompositionViewModel.fromComposition(
            model,
            mapOf(member to listOf(RecommendationsWithMetadata("Because you read", listOf(ebook)), RecommendationsWithMetadata("Empty", emptyList()))),
            false,
            false
        ).items
        // The empty recommendations entry yields no row; the non-empty one becomes a single LIST
        // titled with its own title.
        assertEquals(listOf(Type.LIST), items.map { it.type })
        assertEquals("Because you read", items[0].bookListTitle)
    }

    private fun book(guid: String, hasAudio: Boolean = false, hasEpub: Boolean = false) = BookMetadata(
        author = "Author", artist = null, title = "Book $guid", publisherName = null, extraMetadata = null,
        guid = Guid.newGuid(guid)!!, editionsUuid = null, coverUrl = null, coverWidth = 200, coverHeight = 300,
        audioDuration = null, _hasAudio = hasAudio, hasEpub = hasEpub, textExternalIds = null, audioExternalIds = null,
        publicationDate = null, audioPublicationDate = null, _description = null, kindString = "book", audio = null,
        related = null, otherFormats = null,
    )
}
