/*
 * Merges an audiobook BookMetadata and a text BookMetadata into one SharedBookMetadata view. Every
 * property is computed once, when the object is constructed, by taking one source or combining
 * both. After that the view does not follow later changes in either source.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.common.Guid
import fi.selbenix.common.extensions.ifNotNullOrBlank
import java.net.URL
import java.util.Date

/**
 * Merges audiobook and text metadata into one. Most values prefer the audiobook data and
 * fall back to the text data; cover, text and publication values prefer the text data.
 */
data class CombinedBookMetadata(
    val audiobookMetadata: BookMetadata,
    val textMetadata: BookMetadata,
) : SharedBookMetadata {

    override val hasEpub = textMetadata.hasEpub
    override val hasAudiobook = audiobookMetadata.hasAudiobook
    override val hasAudio = audiobookMetadata.hasAudio
    override val hasEdition = textMetadata.hasEdition
    override val isMusic = audiobookMetadata.isMusic
    override val isPodcast = audiobookMetadata.isPodcast
    /**
     * The audiobook title is used unless ifNotNullOrBlank gives null, in which case the text title
     * is used; description, review, articleId and extraMetadata follow the same pattern.
     */
    override val title = audiobookMetadata.title.ifNotNullOrBlank() ?: textMetadata.title
    override val authorOrArtist = audiobookMetadata.authorOrArtist.ifNotNullOrBlank() ?: textMetadata.authorOrArtist
    /**
     * Counts as free only when both sources are free.
     */
    override val isFreelyAvailable = audiobookMetadata.isFreelyAvailable && textMetadata.isFreelyAvailable
    override val coverUrl = textMetadata.coverUrl ?: audiobookMetadata.coverUrl
    override val coverWidth = textMetadata.coverWidth
    override val coverHeight = textMetadata.coverHeight
    override val description = audiobookMetadata.description.ifNotNullOrBlank() ?: textMetadata.description
    /**
     * Identity comes from the audiobook source.
     */
    override val guid = audiobookMetadata.guid
    override val kind = audiobookMetadata.kind
    /**
     * This relies on hasEpub, hasEdition and hasAudio being initialized above it, because Kotlin
     * runs property initializers in declaration order. hasAudiobook is not consulted.
     */
    override val bookTypes: Collection<BookType> = mutableSetOf<BookType>().apply {
        if (hasEpub) add(BookType.EPUB)
        if (hasEdition) add(BookType.EDITION)
        if (hasAudio) add(BookType.AUDIOBOOK)
    }
    override val publicationDate = textMetadata.publicationDate
    override val audioPublicationDate = audiobookMetadata.audioPublicationDate
    override val bookReviewDescription = audiobookMetadata.bookReviewDescription.ifNotNullOrBlank() ?: textMetadata.bookReviewDescription
    override val articleId = audiobookMetadata.articleId.ifNotNullOrBlank() ?: textMetadata.articleId
    override val publisherName = audiobookMetadata.publisherName
    override val extraMetadata = audiobookMetadata.extraMetadata ?: textMetadata.extraMetadata
    override val audioDuration = audiobookMetadata.audioDuration
    /**
     * Audiobook entries come first, and duplicates between the two lists are kept.
     */
    override val allRelated: Collection<Related> = listOf(audiobookMetadata.allRelated, textMetadata.allRelated).flatten()
    override val textExternalIds = textMetadata.textExternalIds ?: audiobookMetadata.textExternalIds
    override val audioExternalIds = audiobookMetadata.audioExternalIds ?: textMetadata.audioExternalIds

    /**
     * A set, so it holds one Guid when both sources share the same guid and two otherwise.
     */
    val guids: Collection<Guid> = mutableSetOf(audiobookMetadata.guid, textMetadata.guid)

    /**
     * Audio items come only from the audiobook source, whatever guid is passed.
     */
    override fun audioItem(guid: Guid?) =
        audiobookMetadata.audioItem(guid)
}
