/*
 * Orders book metadata alphabetically by lowercased title and breaks ties by lowercased author or
 * artist, leaving equal titles tied at zero when either side has no author.
 */
package fi.selbenix.booklibraryui.metadata

import java.util.Comparator

object BookMetadataAlphabeticalComparator : Comparator<BookMetadata> {

    override fun compare(lhs: BookMetadata, rhs: BookMetadata): Int {
        val lhsTitle = lhs.title.lowercase()
        val rhsTitle = rhs.title.lowercase()

        var order = lhsTitle.compareTo(rhsTitle)

        // Only reached when titles match, so order is already 0 here and stays 0 unless both
        // authors are present.
        if (lhsTitle == rhsTitle) {
            val lhsAuthor = lhs.authorOrArtist?.lowercase()
            val rhsAuthor = rhs.authorOrArtist?.lowercase()

            if (lhsAuthor != null && rhsAuthor != null) {
                order = lhsAuthor.compareTo(rhsAuthor)
            }
        }
        return order
    }
}
