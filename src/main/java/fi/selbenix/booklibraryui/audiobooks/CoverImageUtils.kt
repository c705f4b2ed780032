/*
 * Helpers on CoverImageStore that pick a cover for a table-of-contents entry and delete cover
 * files the library no longer references.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.net.URL

internal fun CoverImageStore.imageFileFromToc(toc: Toc, tocEntry: TocEntry?): Single<File> {
    val tocEntryCoverImageUrl = tocEntry?.coverImageUrl
    val tocCoverImageUrl = toc.coverImageUrl
    val subject = SingleSubject.create<File>()

    // The entry's own cover is tried first. If that fetch fails, the toc's cover is fetched
    // instead, and the error returned is either from that second fetch or a fixed message when the
    // toc has no cover.
    if (tocEntryCoverImageUrl != null) {
        fetchCoverImage(tocEntryCoverImageUrl).subscribeBy({ _ ->
            if (tocCoverImageUrl != null) {
                fetchCoverImage(tocCoverImageUrl).subscribeBy(subject::onError, subject::onSuccess)
            } else {
                subject.onError(Exception("Cover art fetching failed"))
            }
        }, subject::onSuccess)
    } else if (tocCoverImageUrl != null) {
        fetchCoverImage(tocCoverImageUrl).subscribeBy(subject::onError, subject::onSuccess)
    } else {
        subject.onError(Exception("No cover image URL available"))
    }

    return subject
}

internal fun CoverImageStore.removeUnusedCovers(libraryMetadata: TrackLibraryMetadata) {
    // Nothing is deleted if the directory cannot be listed.
    val allCoverImageFiles = allCoverImageFiles() ?: return
    val coverUrls = mutableSetOf<URL>()
    for (album in libraryMetadata.albums.values) {
        album.coverImageUrl?.let { coverUrls.add(it) }
    }
    for (song in libraryMetadata.tracks.values) {
        song.coverImageUrl?.let { coverUrls.add(it) }
    }
    val coverImageFiles = mutableSetOf<File>()
    for (coverUrl in coverUrls) {
        coverImageFiles.add(coverImageFile(coverUrl))
    }

    // Any file whose name is not the hash of a current album or track cover URL is deleted, which
    // also removes files named by guid.
    for (file in allCoverImageFiles) {
        if (!coverImageFiles.contains(file)) {
            file.delete()
        }
    }
}
