/*
 * Turns a composition model into display rows by walking its members in order and picking one row
 * type per member from its style and the fields it has. The first matching branch wins, so a plain
 * member with both a podcast id and a book id becomes a podcast row. Each branch starts from a
 * base item copied from the member's text, image, link and color fields, then overrides the type
 * and the list data. Link rows share running counters across consecutive members. Colors are kept
 * as strings and parsed for the current theme when read.
 */
package fi.selbenix.booklibraryui.viewmodel

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import fi.selbenix.booklibraryui.feed.CompositionDescription
import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.feed.CompositionModel
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid
import fi.selbenix.common.utils.isDarkModeEnabled
import java.net.URL

/**
 * The rows of a composition list, one or more per composition member.
 */
data class CompositionViewModel(
    val composition: CompositionDescription,
    val items: List<Item>,
) {
    /**
     * One display row; which fields are filled depends on type. The color strings stay private, so
     * callers read parsed values through color and textColor.
     */
    data class Item(
        val type: Type,
        val title: String? = null,
        val bookListTitle: String? = null,
        val description: String? = null,
        val book: Metadata? = null,
        val bookList: List<Metadata>? = null,
        val imageUrl: URL? = null,
        val podcastId: Guid? = null,
        val linkUrl: String? = null,
        val linkText: String? = null,
        val linkIcon: String? = null,
        /** The place of a LINK or INLINE_BOOK row within its run of such rows. */
        val inlineListPosition: Int = 0,
        private val colorString: String? = null,
        private val textColorString: String? = null,
        private val darkModeColorString: String? = null,
        private val darkModeTextColorString: String? = null,
    ) {
        enum class Type { HEADER, FEATURE_BOOK, FEATURE, PODCAST, LIST, TITLE, EXTERNAL_LINK, LINK, INLINE_BOOK }

        /**
         * True only when both titles have non-blank text; a null, empty or whitespace-only value
         * in either makes it false.
         */
        val hasBothTitles: Boolean
            get() = !title.isNullOrBlank() && !bookListTitle.isNullOrBlank()

        /** The member's background color for the current theme, or null when it has none. */
        @ColorInt
        fun color(context: Context): Int? = themed(context, colorString, darkModeColorString)

        @ColorInt
        fun textColor(context: Context): Int? = themed(context, textColorString, darkModeTextColorString)

        /**
         * In dark mode the dark string is used, falling back to the light one when the dark string
         * is null; in light mode only the light string counts. An unparsable string, such as a
         * misspelled color name, yields null instead of throwing.
         */
        private fun themed(context: Context, light: String?, dark: String?): Int? {
            val value = if (context.isDarkModeEnabled()) dark ?: light else light
            return value?.let {
                try {
                    Color.parseColor(it)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
        }
    }

    companion object {
        /**
         * Delegates to the full overload with no recommendations, so members with recommendations
         * produce no rows here.
         */
        fun fromComposition(
            model: CompositionModel,
            isPodcastItemEnabled: Boolean,
            addHeaderItem: Boolean
        ): CompositionViewModel = fromComposition(model, null, isPodcastItemEnabled, addHeaderItem)

        fun fromComposition(
            model: CompositionModel,
            recommendations: Map<CompositionMember, List<RecommendationsWithMetadata>>?,
            isPodcastItemEnabled: Boolean,
            addHeaderItem: Boolean
        ): CompositionViewModel {
            val composition = model.composition
            val items = mutableListOf<Item>()
            // The header row carries only its type; every other field keeps its default.
            if (addHeaderItem) {
                items.add(Item(Type.HEADER))
            }
            // State carried between members: the next index within the current run of link rows,
            // and the group title that run was started under.
            var linkPosition = 0
            var groupTitle: String? = null
            for (member in composition.members) {
                val base = member.baseItem()
                // A run of links counts from 0 again after any other row; a new group title
                // starts a new run under its own title row.
                if (member.style != CompositionMember.Style.LINK) {
                    linkPosition = 0
                    groupTitle = null
                }
                when {
                    member.style == CompositionMember.Style.LINK -> {
                        // A title row is added only when the group title is present and differs
                        // from the previous link's. Links titled A, A, B give TITLE A, LINK 0,
                        // LINK 1, TITLE B, LINK 0. A link with a null group title continues the
                        // run without a title row.
                        if (member.groupTitle != null && member.groupTitle != groupTitle) {
                            items.add(Item(Type.TITLE, title = member.groupTitle))
                            linkPosition = 0
                        }
                        groupTitle = member.groupTitle
                        // The post-increment stores the current index and advances the counter for
                        // the next link.
                        items.add(base.copy(type = Type.LINK, bookListTitle = member.bookListName, inlineListPosition = linkPosition++))
                    }
                    member.style == CompositionMember.Style.INLINE -> {
                        // An inline list whose books are not found is skipped entirely, including
                        // its title row.
                        val books = model.bookListBooks(member.bookListName) ?: continue
                        if (!member.title.isNullOrBlank()) {
                            items.add(base.copy(type = Type.TITLE))
                        }
                        // Inline book rows number from 0 within this member's list, independently
                        // of the link counter.
                        books.forEachIndexed { index, book ->
                            items.add(Item(Type.INLINE_BOOK, book = book, inlineListPosition = index))
                        }
                    }
                    member.hasRecommendations -> {
                        // Adds one LIST row per recommendation group that has items. A null map,
                        // no entry for this member, or only empty groups add nothing, and the
                        // member does not fall through to the later branches.
                        recommendations?.get(member)?.filter { it.items.isNotEmpty() }?.forEach { group ->
                            items.add(base.copy(type = Type.LIST, bookListTitle = group.title, bookList = group.items))
                        }
                    }
                    member.podcastId != null -> {
                        // With podcasts disabled the member is dropped rather than tried against
                        // the later branches.
                        if (!isPodcastItemEnabled) continue
                        // Member fields take precedence, and the podcast's title, description and
                        // cover fill only those left null. A missing podcast leaves them null.
                        val podcast = model.podcasts[member.podcastId]
                        // Episodes come from the member's book list when it names one; otherwise
                        // bookList stays null.
                        val episodes = member.bookListName?.let { model.bookListBooks(it) }
                        items.add(
                            base.copy(
                                type = Type.PODCAST,
                                title = member.title ?: podcast?.title,
                                description = member.description ?: podcast?.description,
                                imageUrl = member.imageUrl ?: podcast?.coverUrl,
                                book = model.book(member.podcastId),
                                bookList = episodes,
                                podcastId = member.podcastId,
                            )
                        )
                    }
                    // A member that reaches this branch with a link URL becomes an external link
                    // even if it also names a book.
                    member.linkUrl != null -> items.add(base.copy(type = Type.EXTERNAL_LINK))
                    member.bookId != null -> {
                        // A member whose book is not found in the model is skipped.
                        val book = model.book(member.bookId) ?: continue
                        items.add(base.copy(type = Type.FEATURE_BOOK, book = book))
                    }
                    // An image makes a FEATURE row. The row is kept even when no book list is
                    // attached, unlike the LIST branch below.
                    member.imageUrl != null -> items.add(base.withBookList(model, member).copy(type = Type.FEATURE))
                    member.bookListName != null -> {
                        val item = base.withBookList(model, member)
                        // A LIST row is added only when the named list resolved to books.
                        if (item.bookList != null) items.add(item.copy(type = Type.LIST))
                    }
                    else -> items.add(base.copy(type = Type.TITLE))
                }
            }
            return CompositionViewModel(composition, items)
        }

        /**
         * Copies the fields every row type shares; each branch then overrides the type and adds
         * book or list data with copy.
         */
        private fun CompositionMember.baseItem() = Item(
            type = Item.Type.TITLE,
            title = title,
            description = description,
            imageUrl = imageUrl,
            linkUrl = linkUrl,
            linkText = linkText,
            linkIcon = linkIcon,
            colorString = color,
            textColorString = textColor,
            darkModeColorString = darkModeColor,
            darkModeTextColorString = darkModeTextColor,
        )

        private fun Item.withBookList(model: CompositionModel, member: CompositionMember): Item {
            val name = member.bookListName ?: return this
            // The display title comes from the list whose name matches, or else from one whose
            // display name matches. With neither, the raw name is used as the title.
            val bookList = model.bookLists.firstOrNull { it.name == name } ?: model.bookLists.firstOrNull { it.displayName == name }
            return copy(bookList = model.bookListBooks(name), bookListTitle = bookList?.displayName ?: name)
        }
    }
}

/**
 * Lets the code above write Type for the item type; being private, the alias is visible only in
 * this file.
 */
private typealias Type = CompositionViewModel.Item.Type
