package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.metadata.Metadata
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] that drops [BookLibraryEntry.LoadingEvent]s unless their GUID belongs to the given
 * [Metadata] or to the fragment's podcast series.
 */
class MetadataFilteredFlow(
    private val flow: Flow<BookLibraryEntry.LoadingEvent>,
    private val metadata: Metadata,
    private val fragment: BookDetailsFragment
) : Flow<BookLibraryEntry.LoadingEvent> {
    /**
     * Every collect wraps its own collector, so each collector gets the same filtering.
     */
    override suspend fun collect(collector: FlowCollector<BookLibraryEntry.LoadingEvent>) {
        flow.collect(MetadataFilterCollector(collector, metadata, fragment))
    }
}
