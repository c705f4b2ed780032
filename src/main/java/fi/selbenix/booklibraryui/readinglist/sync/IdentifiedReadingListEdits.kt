package fi.selbenix.booklibraryui.readinglist.sync

/**
 * File format of the pending reading list edits.
 */
data class IdentifiedReadingListEdits(
    val edits: List<IdentifiedReadingListEdit>,
)
