/*
 * Helpers that map a Metadata to the library entries, guids, ratings and completion state it
 * covers. Each helper checks for CombinedBookMetadata and splits it into its audiobook and text
 * halves, while any other metadata is handled through its single guid. Entry maps come from
 * libraryEntries or existingLibraryEntries and are then read per format by the audio, epub and
 * edition lookups.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.CombinedBookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.ratings.Rating
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.Guid
import java.util.Date

/**
 * True when the entry for either half of a combined book reports a full download; a guid with no
 * entry in the map counts as false.
 */
fun Metadata.isAnythingFullyDownloaded(bookLibraryEntries: Map<Guid, BookLibraryEntry>): Boolean {
    return if (this is CombinedBookMetadata) {
        val audioEntry = bookLibraryEntries[this.audiobookMetadata.guid]
        val isAudioFullyDownloaded = audioEntry?.isAnythingFullyDownloaded ?: false

        val textEntry = bookLibraryEntries[this.textMetadata.guid]
        val isTextFullyDownloaded = textEntry?.isAnythingFullyDownloaded ?: false

        isAudioFullyDownloaded || isTextFullyDownloaded
    } else {
        val entry = bookLibraryEntries[guid]
        entry?.isAnythingFullyDownloaded ?: false
    }
}

fun allGuids(metadatas: Collection<Metadata>): List<Guid> {
    // Concatenates the guid lists in input order without removing duplicates, so an empty
    // collection gives an empty list.
    return metadatas.fold(mutableListOf<Guid>()) { guids, metadata ->
        guids.addAll(metadata.guids())
        guids
    }
}

/**
 * For non-combined metadata, audioGuid and textGuid both return the same single guid.
 */
val Metadata.audioGuid: Guid
    get() {
        return if (this is CombinedBookMetadata) {
            this.audiobookMetadata.guid
        } else {
            this.guid
        }
    }

val Metadata.textGuid: Guid
    get() {
        return if (this is CombinedBookMetadata) {
            this.textMetadata.guid
        } else {
            this.guid
        }
    }

fun Metadata.guids(): Collection<Guid> {
    return if (this is CombinedBookMetadata) {
        this.guids
    } else {
        listOf(this.guid)
    }
}

/**
 * Non-combined metadata is returned for every type; for a combined book the text half is returned
 * only when the combined book's own hasEpub or hasEdition flag is set, otherwise null.
 */
fun Metadata.metadataForType(type: BookType): Metadata? =
    if (this !is CombinedBookMetadata) this else when (type) {
        BookType.AUDIOBOOK -> this.audiobookMetadata
        BookType.EPUB -> this.textMetadata.takeIf { this.hasEpub }
        BookType.EDITION -> this.textMetadata.takeIf { this.hasEdition }
    }

/**
 * Calls getOrCreateLibraryEntry, so the map has one entry per guid of the metadata; a null library
 * gives an empty map.
 */
fun BookLibrary?.libraryEntries(metadata: Metadata): Map<Guid, BookLibraryEntry> {
    if (this == null) {
        return emptyMap()
    }

    return if (metadata is CombinedBookMetadata) {
        mutableMapOf<Guid, BookLibraryEntry>().apply {
            put(metadata.audiobookMetadata.guid, getOrCreateLibraryEntry(metadata.audiobookMetadata))
            put(metadata.textMetadata.guid, getOrCreateLibraryEntry(metadata.textMetadata))
        }
    } else {
        mapOf(metadata.guid to getOrCreateLibraryEntry(metadata))
    }
}

fun BookLibrary?.existingLibraryEntries(metadata: Metadata): Map<Guid, BookLibraryEntry> {
    if (this == null) {
        return emptyMap()
    }

    // Only entries that book() already finds are included, keyed by the entry's own guid, so a
    // combined book can yield zero, one or two entries.
    return if (metadata is CombinedBookMetadata) {
        val audios: MutableMap<Guid, BookLibraryEntry> = mutableMapOf<Guid, BookLibraryEntry>()

        val audioBook = book(metadata.audiobookMetadata.guid)
        audioBook?.let {
            audios[it.guid] = it
        }

        val textBook = book(metadata.textMetadata.guid)
        textBook?.let {
            audios[it.guid] = it
        }

        audios
    } else {
        val entry = book(metadata.guid)
        if (entry == null) {
            emptyMap()
        } else {
            mapOf(entry.guid to entry)
        }
    }
}

fun Metadata.audioLibraryEntry(libraryEntries: Map<Guid, BookLibraryEntry>): BookLibraryEntry? {
    return if (this is CombinedBookMetadata) {
        libraryEntries[audiobookMetadata.guid]
    } else {
        libraryEntries[guid]
    }
}

fun Metadata.epubLibraryEntry(libraryEntries: Map<Guid, BookLibraryEntry>): BookLibraryEntry? {
    return if (this is CombinedBookMetadata) {
        // A text half without an epub yields null even when the map holds an entry for its guid.
        if (textMetadata.hasEpub) {
            libraryEntries[textMetadata.guid]
        } else {
            null
        }
    } else {
        libraryEntries[guid]
    }
}

fun Metadata.editionLibraryEntry(libraryEntries: Map<Guid, BookLibraryEntry>): BookLibraryEntry? {
    return if (this is CombinedBookMetadata) {
        if (textMetadata.hasEdition) {
            libraryEntries[textMetadata.guid]
        } else {
            null
        }
    } else {
        libraryEntries[guid]
    }
}

/**
 * False for a null store or an empty collection; otherwise true as soon as one guid is completed.
 */
fun ReadBooksListStore?.isAnyCompleted(guids: Collection<Guid>): Boolean {
    return when {
        this == null -> false
        guids.isEmpty() -> false
        else -> guids.any { isCompleted(it) }
    }
}

fun RatingsProvider.rating(metadata: Metadata): Rating? {
    val ratingGuids = metadata.guids()

    // Returns the first non-null rating in the order guids() gives, so for a combined book the
    // earlier guid wins.
    ratingGuids.forEach { guid ->
        val rating = rating(guid)
        if (rating != null) {
            return rating
        }
    }
    return null
}

fun metadataWithOtherFormats(guids: Collection<Guid>, source: (Guid) -> Metadata?): List<Metadata> {
    val result = mutableListOf<Metadata>()
    for (guid in guids) {
        // Guids that the source cannot resolve are skipped.
        val metadata = source(guid) ?: continue
        if (metadata !is BookMetadata) {
            result.add(metadata)
            continue
        }

        // A BookMetadata also pulls in its other formats, and any that the source cannot resolve
        // drop out.
        val allFormats = listOf(metadata) + metadata.otherFormatGuids
            .mapNotNull { source(it) }

        result.addAll(allFormats)
    }

    // Keeps the first item per guid: for guids [A, B] where A lists B as another format, [A, B, B]
    // becomes [A, B].
    return result.distinctBy { it.guid }
}

fun Metadata.upcomingPublicationDate(): Date? {
    // Only SharedBookMetadata carries publication dates, so any other type returns null.
    val sharedMetadata = this as? SharedBookMetadata ?: return null
    val currentTime = System.currentTimeMillis()

    val times = listOf(sharedMetadata.publicationDate, sharedMetadata.audioPublicationDate)
        .mapNotNull { it?.time }
    if (times.isEmpty()) {
        return null
    }
    // Upcoming only while every known publication date is still in the future
    if (!times.all { it > currentTime }) {
        return null
    }
    // Returns the earliest date: a text date in 10 days and an audio date in 3 days gives the
    // audio date.
    return Date(times.min())
}
