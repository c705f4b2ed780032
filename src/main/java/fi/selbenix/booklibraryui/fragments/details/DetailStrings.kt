package fi.selbenix.booklibraryui.fragments.details

import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.common.Guid

internal fun detailViewStrings(viewMode: BookDetailsFragment.ViewMode, metadata: Metadata, trackGuid: Guid?): DetailStrings {
    return if (viewMode == BookDetailsFragment.ViewMode.BOOK) {
        // Metadata that is not SharedBookMetadata leaves audioDescription and
        // podcastDescriptionUrl null.
        val sharedBookMetadata = metadata as? SharedBookMetadata
        DetailStrings(
            title = metadata.title,
            subtitle = metadata.authorOrArtist,
            bookDescription = metadata.description,
            audioDescription = sharedBookMetadata?.bookReviewDescription,
            podcastDescriptionUrl = sharedBookMetadata?.articleId
        )
    } else {
        // Outside BOOK mode, metadata must be a BookMetadata, or this cast throws. A trackGuid
        // that matches no audio item leaves title and bookDescription null.
        val audioItem = (metadata as BookMetadata).audioItems?.find { trackGuid == it.guid }
        DetailStrings(
            title = audioItem?.title,
            subtitle = metadata.title,
            bookDescription = audioItem?.artist,
            audioDescription = null,
            podcastDescriptionUrl = null
        )
    }
}
