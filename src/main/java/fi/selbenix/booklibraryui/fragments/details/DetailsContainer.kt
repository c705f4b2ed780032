/*
 * Fills a container view with label and value rows that describe a book's metadata. It builds a
 * fixed list of label/value pairs, such as publisher, language, length and track credits, and adds
 * one or two publication date pairs. Pairs with no value are dropped, and the container is hidden
 * when nothing is left. The remaining pairs are grouped into rows of one or two according to
 * DetailListMode, and each row is inflated from the detail item binding and appended. Existing
 * child views are always removed first, so repeated calls replace the rows rather than add to
 * them.
 */
package fi.selbenix.booklibraryui.fragments.details

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.DurationFormatter
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookDetailItemBinding
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.SharedBookMetadata
import fi.selbenix.common.Guid

internal fun populateDetails(detailsContainer: ViewGroup, metadata: Metadata, secondaryGuid: Guid?, mode: DetailListMode) {
    detailsContainer.removeAllViews()

    // If the container has no context, it is left empty and its visibility is untouched.
    val context = detailsContainer.context ?: return
    val now = System.currentTimeMillis()
    val sharedBookMetadata = metadata as? SharedBookMetadata

    fun audiobookPublicedYearPair(): Pair<String, String?> {
        val date = metadata.publicationDate
        var title = R.string.booklibraryui_upcoming_publication_date

        // A null date compares as 0, so it always gets the published title; a date later than now
        // gets the upcoming title.
        if (now >= (date?.time ?: 0L)) {
            title = R.string.booklibraryui_published_year
        }

        // Fall back to the published year when there is no publication date
        val value: String? = date?.let {
            // Uses the context's locale-dependent short date format.
            DateFormat.getDateFormat(context).format(it)
        } ?: sharedBookMetadata?.extraMetadata?.publishedYear

        return Pair(
            first = context.getString(title),
            second = value
        )
    }

    // Labels are resolved even for values that the filter later drops.
    val audiobookMetadata = listOf(
        Pair(context.getString(R.string.booklibraryui_publisher), sharedBookMetadata?.publisherName),
        Pair(context.getString(R.string.booklibraryui_language), sharedBookMetadata?.extraMetadata?.language),
        Pair(context.getString(R.string.booklibraryui_page_count), sharedBookMetadata?.extraMetadata?.pageCount?.toString()),
        Pair(context.getString(R.string.booklibraryui_category), sharedBookMetadata?.extraMetadata?.category),
        Pair(context.getString(R.string.booklibraryui_audiobook_narrator), sharedBookMetadata?.extraMetadata?.audiobookNarrator),
        Pair(
            context.getString(R.string.booklibraryui_audiobook_length),
            DurationFormatter.formatDuration(
                context,
                if (sharedBookMetadata != null && secondaryGuid != null) {
                    // A specific track's duration is shown when a secondary guid is given for
                    // shared book metadata; otherwise the whole entry's audio duration is used.
                    sharedBookMetadata.audioItem(secondaryGuid)?.duration
                } else {
                    metadata.audioDuration
                }
            )
        ),
        Pair(context.getString(R.string.booklibraryui_track_composed_by), sharedBookMetadata?.audioItem(secondaryGuid)?.composedBy),
        Pair(context.getString(R.string.booklibraryui_track_lyrics_by), sharedBookMetadata?.audioItem(secondaryGuid)?.lyricsBy),
        Pair(context.getString(R.string.booklibraryui_track_arranged_by), sharedBookMetadata?.audioItem(secondaryGuid)?.arrangedBy),
        Pair(context.getString(R.string.booklibraryui_translator), sharedBookMetadata?.extraMetadata?.translation),
        Pair(context.getString(R.string.booklibraryui_original_publication_date), sharedBookMetadata?.extraMetadata?.originalPublicationDate)
    )

    // Separate audiobook and e-book dates are shown only when both exist and differ
    val listEntries: List<Pair<String, String?>> =
        if (
            (metadata.publicationDate == null) ||
            (sharedBookMetadata?.audioPublicationDate == null) ||
            (metadata.publicationDate?.time == sharedBookMetadata?.audioPublicationDate?.time)
        ) {
            listOf(audiobookPublicedYearPair())
        } else {
            // Each date's title switches to its upcoming variant when that date lies after now.
            val audiobookDateTitleRes =
                if (now >= (sharedBookMetadata?.audioPublicationDate?.time ?: 0L))
                    R.string.booklibraryui_audiobook_publication_date
                else
                    R.string.booklibraryui_upcoming_audiobook_publication_date

            val ebookDateTitleRes =
                if (now >= (metadata.publicationDate?.time ?: 0L))
                    R.string.booklibraryui_ebook_publication_date
                else
                    R.string.booklibraryui_upcoming_ebook_publication_date

            listOf(
                Pair(
                    context.getString(audiobookDateTitleRes),
                    sharedBookMetadata?.audioPublicationDate?.let { DateFormat.getDateFormat(context).format(it) }
                ),
                Pair(
                    context.getString(ebookDateTitleRes),
                    metadata.publicationDate?.let { DateFormat.getDateFormat(context).format(it) }
                )
            )
        }

    // Date entries come after the other details, so they are shown last.
    val entries: List<Pair<String, String?>> = audiobookMetadata + listEntries

    // For example, a null language and an empty category are both dropped, so only filled fields
    // take a cell.
    val actualEntries = entries.filter { !it.second.isNullOrEmpty() }

    detailsContainer.visibility = if (actualEntries.isEmpty() == true) {
        View.GONE
    } else {
        View.VISIBLE
    }

    // Each row holds a left entry and an optional right one.
    val twoColumnEntries = mutableListOf<Pair<Pair<String, String?>, Pair<String, String?>?>>()

    for (entry in actualEntries) {
        val lastColumn = twoColumnEntries.lastOrNull()

        // In DOUBLE mode this fills the open right slot of the last row. For example, five entries
        // give rows (1,2), (3,4) and (5,none), while SINGLE mode gives five rows with no right
        // entry.
        if (lastColumn != null && lastColumn.second == null && mode != DetailListMode.SINGLE) {
            twoColumnEntries[twoColumnEntries.size - 1] = lastColumn.copy(second = entry)
        } else {
            twoColumnEntries.add(Pair(entry, null))
        }
    }

    val layoutInflater = LayoutInflater.from(context) ?: return

    for (item in twoColumnEntries) {
        val bookDetailItemBinding = BooklibraryuiBookDetailItemBinding.inflate(layoutInflater)
        bookDetailItemBinding.bookDetailLeftTitle.text = item.first.first
        bookDetailItemBinding.bookDetailLeftDescription.text = item.first.second

        val right = item.second
        if (right != null) {
            bookDetailItemBinding.bookDetailRightTitle.text = right.first
            bookDetailItemBinding.bookDetailRightDescription.text = right.second
        } else {
            // A row with no right entry hides its right half.
            bookDetailItemBinding.bookDetailContainerRight.visibility = View.GONE
        }

        detailsContainer.addView(bookDetailItemBinding.root)
    }
}
