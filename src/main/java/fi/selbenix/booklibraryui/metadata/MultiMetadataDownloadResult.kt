/*
 * Pairs the metadata found for each Guid with the Guids that got none.
 */
package fi.selbenix.booklibraryui.metadata

import fi.selbenix.common.Guid

data class MultiMetadataDownloadResult(
    val items: Map<Guid, Metadata>,
    val notFound: Collection<Guid>
) {
    companion object {
        /**
         * A result with no items and no missing Guids.
         */
        fun empty() = MultiMetadataDownloadResult(
            emptyMap(),
            emptyList()
        )
    }
}
