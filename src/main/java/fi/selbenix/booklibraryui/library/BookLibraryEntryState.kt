/*
 * Keeps no state of its own; each function reads only its arguments, plus the downloaded-editions
 * provider for editions. The download-state functions test in a set order: a pending info fetch,
 * then a missing object, then an active load, then what is on disk, so an earlier case hides the
 * later ones.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.BooksEdition
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.download.BookDownload
import fi.selbenix.booklibraryui.library.BookLibraryEntry.PresentationState
import fi.selbenix.booklibraryui.library.BookLibraryEntry.State
import fi.selbenix.editions.Editions

/**
 * Maps the e-book, audiobook and edition objects behind a library entry to the entry's states.
 * A format is DOWNLOADING while its download info is fetched or its content loads.
 */
internal object BookLibraryEntryState {
    fun epubState(epub: Book?, isGettingEpubDownloadInfo: Boolean): State {
        // Tested before the null check, so an e-book not yet created still reads DOWNLOADING
        // during the fetch.
        if (isGettingEpubDownloadInfo) {
            return State.DOWNLOADING
        }
        epub ?: return State.NOT_CREATED
        if (epub.loadingState != null) {
            return State.DOWNLOADING
        }
        // The when covers every DiskState; a new disk state will not compile until it is mapped
        // here.
        return when (epub.diskState) {
            Book.DiskState.UNDOWNLOADED -> State.UNDOWNLOADED
            Book.DiskState.PARTIALLY_DOWNLOADED -> State.PARTIALLY_DOWNLOADED
            Book.DiskState.DOWNLOADED -> State.DOWNLOADED
        }
    }

    fun audiobookState(audiobook: Audiobook?, isGettingAudiobookDownloadInfo: Boolean): State {
        if (isGettingAudiobookDownloadInfo) {
            return State.DOWNLOADING
        }
        audiobook ?: return State.NOT_CREATED
        if (audiobook.loadingState != null) {
            return State.DOWNLOADING
        }
        return when (audiobook.diskState) {
            // CREATED is reported the same as UNDOWNLOADED.
            Audiobook.DiskState.CREATED,
            Audiobook.DiskState.UNDOWNLOADED -> State.UNDOWNLOADED
            Audiobook.DiskState.PARTIALLY_DOWNLOADED -> State.PARTIALLY_DOWNLOADED
            Audiobook.DiskState.DOWNLOADED -> State.DOWNLOADED
        }
    }

    fun editionState(
        edition: BooksEdition?,
        editions: Editions?,
        isGettingEditionDownloadInfo: Boolean,
        editionDownload: BookDownload?,
    ): State {
        // An edition load counts even when edition or editions is null, because it is tested
        // before them.
        if (isGettingEditionDownloadInfo || editionDownload?.editionLoadingState != null) {
            return State.DOWNLOADING
        }
        if (edition == null || editions == null) {
            return State.NOT_CREATED
        }
        // Editions have no partial state: DOWNLOADED only when the uuid is among the downloaded
        // ids.
        return if (isEditionDownloaded(edition, editions)) State.DOWNLOADED else State.UNDOWNLOADED
    }

    /**
     * A null e-book gives NOT_PRESENTABLE, as the safe call yields null, which never equals
     * PRESENTABLE.
     */
    fun epubPresentationState(epub: Book?): PresentationState =
        if (epub?.presentationState == Book.PresentationState.PRESENTABLE) {
            PresentationState.PRESENTABLE
        } else {
            PresentationState.NOT_PRESENTABLE
        }

    fun audiobookPresentationState(audiobook: Audiobook?): PresentationState =
        if (audiobook?.presentationState == Audiobook.PresentationState.PRESENTABLE) {
            PresentationState.PRESENTABLE
        } else {
            PresentationState.NOT_PRESENTABLE
        }

    /**
     * Can be PRESENTABLE while editionState says DOWNLOADING, since fetches and loads are not
     * checked here.
     */
    fun editionPresentationState(edition: BooksEdition?, editions: Editions?): PresentationState =
        if (edition != null && editions != null && isEditionDownloaded(edition, editions)) {
            PresentationState.PRESENTABLE
        } else {
            PresentationState.NOT_PRESENTABLE
        }

    /**
     * Asks the provider for the list on every call and matches edition.uuid against each id.
     */
    private fun isEditionDownloaded(edition: BooksEdition, editions: Editions): Boolean =
        editions.downloadedEditionsProvider.downloadedEditions().any { it.id == edition.uuid }
}
