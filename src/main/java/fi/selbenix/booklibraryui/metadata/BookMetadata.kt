/*
 * Holds one book's metadata as decoded by kotlinx.serialization, mapping snake_case wire keys onto
 * the properties that AudioInfo and SharedBookMetadata expect. Most derived values (kind, music
 * and audio flags, description, author, latest date) are recomputed from the stored fields on
 * every read. The edition, the format set and the other-format ids are instead built on first
 * read, kept in private vars and returned unchanged afterwards. hasAudio feeds isMusic, bookTypes
 * and latestPublicationDate, so music kinds count as having audio throughout.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.BooksEdition
import fi.selbenix.booklibraryui.feed.AudioInfo
import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.booklibraryui.feed.AudioItems
import fi.selbenix.booklibraryui.feed.EpochDateSerializer
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.common.Guid
import fi.selbenix.common.GuidSerializer
import fi.selbenix.common.OptionalUrlSerializer
import java.net.URL
import java.util.Date
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The Boolean format flags default to false, so a payload that omits one of those keys decodes as
 * that format being absent.
 */
@Serializable
data class BookMetadata(
    val author: String?,
    val artist: String?,
    override val title: String,
    @SerialName("publisher_name") override val publisherName: String?,
    @SerialName("extra") override val extraMetadata: BookExtraMetadata?,
    @SerialName("guid") @Serializable(with = GuidSerializer::class)
    override val guid: Guid,
    @SerialName("editions_guid") @Contextual val editionsUuid: UUID?,
    @SerialName("cover_url") @Serializable(with = OptionalUrlSerializer::class) override val coverUrl: URL?,
    @SerialName("cover_width") override val coverWidth: Int,
    @SerialName("cover_height") override val coverHeight: Int,
    @SerialName("audio_duration") override val audioDuration: Int?,
    @SerialName("has_audio") private val _hasAudio: Boolean = false,
    @SerialName("has_epub") override val hasEpub: Boolean = false,
    @SerialName("has_epaper") override val hasEdition: Boolean = false,
    @SerialName("is_freely_available") override val isFreelyAvailable: Boolean = false,
    @SerialName("externalids") override val textExternalIds: List<ExternalId>?,
    @SerialName("audiobook_externalids") override val audioExternalIds: List<ExternalId>?,
    @SerialName("publication_date_millis") @Serializable(with = EpochDateSerializer::class)
    override val publicationDate: Date?,
    @SerialName("audio_publication_date_millis") @Serializable(with = EpochDateSerializer::class)
    override val audioPublicationDate: Date?,
    @SerialName("description") private val _description: String?,
    @SerialName("kind") override val kindString: String?,
    override val audio: AudioItems?,
    val related: Related?,
    @SerialName("other_formats") val otherFormats: OtherFormats?,

) : AudioInfo, SharedBookMetadata {

    // Parsed from kindString on every access, with no caching.
    override val kind: MediaKind
        get() = MediaKind.fromString(kindString)

    // A music kind counts as audio even without the flag: kind ALBUM with has_audio false still
    // gives true.
    override val hasAudio
        get() = _hasAudio || isMusic

    override val isMusic: Boolean
        get() {
            // Only ALBUM and PLAYLIST count as music; every other kind gives false.
            return kind == MediaKind.ALBUM || kind == MediaKind.PLAYLIST
        }

    override val isPodcast: Boolean
        get() = extraMetadata?.isPodcast ?: false

    // Reads the raw flag, so an album without has_audio has hasAudio true but hasAudiobook false.
    override val hasAudiobook: Boolean
        get() = this._hasAudio

    override val bookReviewDescription: String?
        get() = extraMetadata?.bookreviewDescription

    override val articleId: String?
        get() = extraMetadata?.articleId

    override val description: String?
        get() {
            // The top-level description wins whenever it is non-null; the extra metadata is
            // consulted only when it is null.
            return this._description ?: extraMetadata?.description
        }

    override fun audioItem(guid: Guid?): AudioItem? {
        // Returns the first item whose guid equals the argument, so a null argument matches only
        // items with a null guid; the result is null when the list is null or nothing matches.
        return this.audioItems?.find { it.guid == guid }
    }

    override val allRelated: Collection<Related>
        get() {
            // A fresh list holding zero or one element is built on each read.
            val list = mutableListOf<Related>()
            related?.let { list.add(it) }
            return list
        }

    // Excluded from serialization; it only caches the edition object.
    @Transient
    private var _edition: BooksEdition? = null

    val edition: BooksEdition?
        get() {
            // Created once from editionsUuid and then reused; it stays null while editionsUuid is
            // null.
            if (_edition == null && editionsUuid != null) {
                _edition = BooksEdition(editionsUuid)
            }

            return _edition
        }

    override val authorOrArtist: String?
        get() {
            // Music prefers the artist and text prefers the author, each falling back to the
            // other.
            return if (isMusic) {
                artist ?: author
            } else {
                author ?: artist
            }
        }

    // The later of the text and audio publication dates, counting only the formats this book has
    internal val latestPublicationDate: Date?
        get() {
            val textDate = if (hasEpub || hasEdition) publicationDate else null
            // Uses hasAudio, so a music kind's audio date counts even when has_audio is false.
            val audioDate = if (hasAudio) audioPublicationDate else null
            if (textDate == null) {
                return audioDate
            }
            if (audioDate == null) {
                return textDate
            }

            // When the dates are equal the text date is returned; with hasEpub true, textDate on
            // one day and audioDate the next, audioDate is returned.
            return if (textDate < audioDate) audioDate else textDate
        }

    private var _bookTypes: Collection<BookType>? = null

    override val bookTypes: Collection<BookType>
        get() {
            // The first read builds the set and stores it, and later reads return that same
            // instance.
            val currentBookTypes = _bookTypes
            if (currentBookTypes != null) {
                return currentBookTypes
            }

            val bookTypes = mutableSetOf<BookType>()
            if (hasEpub) bookTypes.add(BookType.EPUB)
            if (hasEdition) bookTypes.add(BookType.EDITION)
            // Because this uses hasAudio, albums and playlists get AUDIOBOOK as well.
            if (hasAudio) bookTypes.add(BookType.AUDIOBOOK)
            _bookTypes = bookTypes

            return bookTypes
        }

    val hasOtherFormats: Boolean
        get() = otherFormats?.hasOtherFormats ?: false

    private var _otherFormatGuids: Collection<@Serializable(with = GuidSerializer::class) Guid>? = null

    val otherFormatGuids: Collection<Guid>
        get() {
            val currentOtherFormatGuids = _otherFormatGuids
            if (currentOtherFormatGuids != null) {
                return currentOtherFormatGuids
            }

            // The insertion-ordered set drops equal ids, and an empty set is cached when
            // otherFormats is null.
            val otherFormatGuods = mutableSetOf<Guid>()
            otherFormats?.audiobookId?.let {
                otherFormatGuods.add(it)
            }
            otherFormats?.epaperId?.let {
                otherFormatGuods.add(it)
            }
            otherFormats?.epubId?.let {
                otherFormatGuods.add(it)
            }
            _otherFormatGuids = otherFormatGuods

            return otherFormatGuods
        }
}
