package fi.selbenix.booklibraryui.fragments.details

import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.common.Guid

internal fun detailViewStrings(viewMode: BookDetailsFragment.ViewMode, metadata: Metadata, trackGuid: Guid?): DetailStrings {
    return if (viewMode == BookDetailsFragment.ViewMode.BOOK) {
        // Metadata that is not SharedBookMetadata leaves review and articleId null.
        val sharedBookMetadata = metadata as? SharedBookMetadata
        DetailStrings(
            mainTitle = metadata.title,
            subTitle = metadata.authorOrArtist,
            description = metadata.description,
            review = sharedBookMetadata?.bookReviewDescription,
            articleId = sharedBookMetadata?.articleId
        )
    } else {
        // Outside BOOK mode, metadata must be a BookMetadata, or this cast throws. A trackGuid
        // that matches no audio item leaves mainTitle and description null.
        val audioItem = (metadata as BookMetadata).audioItems?.find { trackGuid == it.guid }
        DetailStrings(
            mainTitle = audioItem?.title,
            subTitle = metadata.title,
            description = audioItem?.artist,
            review = null,
            articleId = null
        )
    }
}

/** The texts of a detail view's header. */
internal data class DetailStrings(
    val mainTitle: String?,
    val subTitle: String?,
    val description: String?,
    val review: String?,
    val articleId: String?,
)
