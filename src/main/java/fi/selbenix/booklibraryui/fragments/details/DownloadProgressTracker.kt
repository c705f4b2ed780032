package fi.selbenix.booklibraryui.fragments.details

import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.common.Guid

/**
 * Shows the download progress of an item's formats in the detail header: the mean percentage of
 * the formats that are downloading. The header decides elsewhere whether the progress shows.
 */
class DownloadProgressTracker {
    fun updateDownloadProgress(
        binding: BooklibraryuiDetailCoverHeaderBinding,
        metadata: Metadata,
        entries: Map<Guid, BookLibraryEntry>,
    ) {
        val progresses = metadata.guids().mapNotNull { entries[it] }.flatMap { entry ->
            listOfNotNull(entry.epubDownloadProgress, entry.audiobookDownloadProgress, entry.editionDownloadProgress)
        }
        binding.booklibraryuiDetailSecondaryProgress.progress = if (progresses.isEmpty()) 0 else progresses.sum() / progresses.size
    }
}
